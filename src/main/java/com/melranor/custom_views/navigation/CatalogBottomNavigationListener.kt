package com.melranor.custom_views.navigation

/**
 * A product list item changed (count, favourite, removal), so the bottom navigation is shown again.
 */
interface CatalogBottomNavigationListener {
    fun onItemClick()
}
