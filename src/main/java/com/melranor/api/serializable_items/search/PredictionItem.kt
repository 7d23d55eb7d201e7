package com.melranor.api.serializable_items.search

/**
 * One row of the search suggestions: {"type": "PREDICTION", "data": {...}}.
 */
class PredictionItem(var type: PredictionType? = null, var data: PredictionData? = null)
