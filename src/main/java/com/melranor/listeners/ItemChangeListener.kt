package com.melranor.listeners

interface ItemChangeListener {
    fun onShopItemIdChange(id: String)
}
