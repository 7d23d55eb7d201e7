/*
 * Binds the clear icon in a search list row so that tapping it hands the search callback to a
 * ClearSearchClickListener.
 */
package com.melranor.screens.search.adapter.holders

import android.view.View
import android.widget.ImageView
import com.melranor.screens.search.SearchCallback
import com.melranor7589.app.R

class ClearSearchHolder(
        itemView: View) : BaseSearchHolder(itemView) {

    private val clearImageView: ImageView = itemView.findViewById(R.id.clearImageView)

    /**
     * Each bind sets a fresh listener, so a recycled row uses the newest callback.
     */
    fun bind(callback: SearchCallback) {
        this.clearImageView.setOnClickListener(ClearSearchClickListener(callback))
    }
}
