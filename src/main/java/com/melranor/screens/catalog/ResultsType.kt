package com.melranor.screens.catalog

/**
 * What the catalog screen shows instead of, or besides, its list.
 */
enum class ResultsType {
    NORMAL, EMPTY, EMPTY_FILTERS, INITIAL_SEARCH, EMPTY_SEARCH, LOADING
}
