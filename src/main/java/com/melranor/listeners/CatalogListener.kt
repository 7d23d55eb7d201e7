package com.melranor.listeners

interface CatalogListener {
    fun onCatalogSelected()
}
