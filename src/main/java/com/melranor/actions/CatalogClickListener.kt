package com.melranor.actions

import android.view.View
import com.melranor.listeners.CatalogListener

/**
 * Turns a click on any view it is set on into a catalog selection, whichever view was clicked.
 */
class CatalogClickListener(private val listener: CatalogListener) : View.OnClickListener {
    override fun onClick(v: View?) {
        listener.onCatalogSelected()
    }
}
