package com.melranor.screens.catalog.data_source

/**
 * What the next data source loads. Shared by all catalog screens.
 */
object CatalogLoadData {
    var isSearch: Boolean = false
    var searchRequest: String? = null
    var categoryId: String? = null
    var categoryIdSearch: String? = null

    val isSearchExist: Boolean
        get() = isSearch && isQueryNotEmpty()

    fun isQueryNotEmpty(): Boolean = !searchRequest.isNullOrEmpty()

    fun clearSearchData() {
        isSearch = false
        searchRequest = null
        categoryIdSearch = null
    }
}
