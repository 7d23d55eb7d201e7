package com.melranor.api.serializable_items.shop_item

import java.io.Serializable

/**
 * oldCost is set only for an item on sale.
 */
class Price : Serializable {
    var cost: Double = 0.0
    var oldCost: Double? = null
}
