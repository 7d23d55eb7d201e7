/*
 * Shared holder type for search rows; adds nothing to ViewHolder.
 */
package com.melranor.screens.search.adapter.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseSearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
