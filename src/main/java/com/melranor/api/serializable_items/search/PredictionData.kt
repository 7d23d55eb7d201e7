package com.melranor.api.serializable_items.search

/**
 * text for suggestions; id, image, title, price and oldPrice for products; items is the count of
 * a TOTAL_RESULTS row.
 */
class PredictionData(var text: String? = null) {
    var id: String? = null
    var image: String? = null
    var title: String? = null
    var price: Double? = null
    var oldPrice: Double? = null
    var items: Int? = null
}
