package com.melranor.custom_views.navigation

interface BottomNavigationControlInterface {
    fun showBottomMenu()

    fun hideBottomMenu()
}
