/*
 * Shows the text of a search prediction. Unless the row is a TITLE header, a tap passes that text
 * to SearchCallback: PREDICTION and TYPO rows ask for it to replace the query, and REQUEST rows
 * run a search with it. The class is open, so it can be subclassed.
 */
package com.melranor.screens.search.adapter.holders

import android.view.View
import android.widget.TextView
import com.melranor.api.serializable_items.search.PredictionItem
import com.melranor.api.serializable_items.search.PredictionType
import com.melranor.screens.search.SearchCallback
import com.melranor7589.app.R

open class SearchHolder(itemView: View) : BaseSearchHolder(itemView) {

    private val titleTextView: TextView? = itemView.findViewById(R.id.titleTextView)

    fun bind(item: PredictionItem?, callback: SearchCallback) {
        this.titleTextView?.text = item?.data?.text

        if (item?.type != PredictionType.TITLE) {
            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The item type is checked again when the row is clicked, and any other type
                    // does nothing.
                    when (item?.type) {
                        PredictionType.PREDICTION,
                        PredictionType.TYPO -> callback.onReplaceRequest(item.data?.text)
                        PredictionType.REQUEST -> callback.onSearch(item.data?.text)
                        else -> {
                        }
                    }
                }
            })
        }
    }
}
