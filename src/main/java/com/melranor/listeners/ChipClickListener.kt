package com.melranor.listeners

interface ChipClickListener {
    fun onChipClick()
}
