/*
 * Search actions; ClearSearchClickListener calls onDeleteRequests on click.
 */
package com.melranor.screens.search

interface SearchCallback {
    fun onSearch(request: String?)

    fun onDeleteRequests()

    fun onReplaceRequest(request: String?)
}
