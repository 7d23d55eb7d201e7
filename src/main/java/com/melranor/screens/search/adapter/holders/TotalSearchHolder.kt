/*
 * Shows the number of matching items as a pluralised phrase inside a template string, and a tap on
 * the row hands the callback to a TotalSearchClickListener.
 */
package com.melranor.screens.search.adapter.holders

import android.view.View
import android.widget.TextView
import com.melranor.api.serializable_items.search.PredictionItem
import com.melranor.screens.search.SearchCallback
import com.melranor7589.app.R

class TotalSearchHolder(itemView: View) : BaseSearchHolder(itemView) {

    private val textView: TextView = itemView.findViewById(R.id.textView)

    fun bind(item: PredictionItem?, callback: SearchCallback) {
        if (item?.data?.items != null) {
            val count = item.data?.items

            var pluralCount: String? = ""
            if (count != null) {
                pluralCount = itemView.context?.resources?.getQuantityString(R.plurals.shop_items_category_card, count, count)
            }
            // The literal "{1} {2}" in the template is replaced by the whole plural phrase, so a
            // count of 3 inserts the shop_items_category_card quantity string for 3. If there is
            // no context, the text becomes null.
            this.textView.text = itemView.context?.getString(R.string.search_total_result)?.replace("{1} {2}", pluralCount ?: "")
        }

        itemView.setOnClickListener(TotalSearchClickListener(callback))
    }
}
