/*
 * Tells the paged list how to diff BaseItems. Rows count as the same item when both id and type
 * match. Contents are compared by title and icon first, then by the fields each subtype shows.
 */
package com.melranor.screens.catalog.adapter

import androidx.recyclerview.widget.DiffUtil
import com.melranor.screens.catalog.item.BaseItem
import com.melranor.screens.catalog.item.BaseProduct
import com.melranor.screens.catalog.item.CategoryItem

object BaseItemDiff {
    val DIFF_CALLBACK = object : DiffUtil.ItemCallback<BaseItem>() {
        // Type is part of the identity, so a category and a product that share an id are treated
        // as different rows.
        override fun areItemsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean =
            oldItem.id == newItem.id && oldItem.type == newItem.type

        override fun areContentsTheSame(oldItem: BaseItem, newItem: BaseItem): Boolean {
            if (oldItem.title != newItem.title || oldItem.iconUrl != newItem.iconUrl) return false
            if (oldItem is BaseProduct && newItem is BaseProduct) {
                // These are the product fields the card shows: count, favourite flag, price, old
                // cost and modifications.
                return oldItem.count == newItem.count && oldItem.isFavourite == newItem.isFavourite &&
                    oldItem.priceD == newItem.priceD && oldItem.oldCost == newItem.oldCost &&
                    oldItem.modifications == newItem.modifications
            }
            if (oldItem is CategoryItem && newItem is CategoryItem) {
                return oldItem.description == newItem.description && oldItem.itemCount == newItem.itemCount
            }
            // For any other pair, contents match only when both items have the same class. A
            // product compared with a plain item falls through to this check and gives false.
            return oldItem.javaClass == newItem.javaClass
        }
    }
}
