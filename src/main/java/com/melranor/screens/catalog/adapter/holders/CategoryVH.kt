/*
 * Extends the category binding with an optional description and a product count. Each one is shown
 * only when its AppInfo flag is on and the item has usable data for it.
 */
package com.melranor.screens.catalog.adapter.holders

import android.os.Handler
import android.view.View
import android.widget.TextView
import com.melranor.configModel.modelItems.AppInfo
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.CategoryItem
import com.melranor7589.app.R

/**
 * Category row that can also show the description and the number of products.
 */
class CategoryVH(itemView: View, handler: Handler?, private val appInfo: AppInfo) : BaseCategoryVH(itemView, handler, appInfo) {

    private val descriptionTextView: TextView? = itemView.findViewById(R.id.descriptionTextView)
    private val countTextView: TextView? = itemView.findViewById(R.id.countTextView)

    override fun bind(item: BaseItem?, type: Int) {
        // The base class sets the title, the image and the click that opens the category.
        super.bind(item, type)
        val category = item as? CategoryItem
        val description = category?.description
        descriptionTextView?.text = description
        // The description is hidden when the setting is off or the text is null or empty.
        descriptionTextView?.visibility = if (appInfo.isShowCategoryDescription && !description.isNullOrEmpty()) View.VISIBLE else View.GONE
        // itemCount is a string, so "12" gives 12, while "12+" or null gives null and hides the
        // count.
        val count = category?.itemCount?.toIntOrNull()
        countTextView?.visibility = if (appInfo.isShowCategoryItemsCount && count != null) View.VISIBLE else View.GONE
        if (count != null)
            // The plural form is chosen by count, and count also fills the format, for example 1
            // product or 5 products.
            countTextView?.text = itemView.resources.getQuantityString(R.plurals.shop_items_category_card, count, count)
    }
}
