package com.melranor.api.serializable_items.search

import android.content.Context

/**
 * A titled group of suggestions: {"title": "...", "items": [PredictionItem]}.
 */
class SearchPredictions {
    private var title: String? = null
    var items: List<PredictionItem>? = null

    fun getTitle(context: Context): String = title ?: ""
}
