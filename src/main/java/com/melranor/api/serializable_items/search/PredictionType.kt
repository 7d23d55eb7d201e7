package com.melranor.api.serializable_items.search

/**
 * The server sends PREDICTION, TYPO, PRODUCT and TOTAL_RESULTS; the app adds the others.
 */
enum class PredictionType {
    SEPARATOR,
    TITLE_WITH_DELETE,
    TOTAL_RESULTS,
    PRODUCT,
    REQUEST,
    PREDICTION,
    TITLE,
    TYPO
}
