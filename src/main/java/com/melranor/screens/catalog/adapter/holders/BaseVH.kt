/*
 * Shared ViewHolder supertype of the catalog row holders.
 */
package com.melranor.screens.catalog.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseVH(itemView: View) : RecyclerView.ViewHolder(itemView)
