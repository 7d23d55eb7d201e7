package com.melranor.listeners

interface CartListener {
    fun onCartSelected()
}
