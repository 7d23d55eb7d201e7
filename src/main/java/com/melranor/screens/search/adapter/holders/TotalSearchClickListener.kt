package com.melranor.screens.search.adapter.holders

import android.view.View
import com.melranor.screens.search.SearchCallback

/**
 * A null request makes the callback search the text currently in the search view.
 */
class TotalSearchClickListener(private val callback: SearchCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onSearch(null)
    }
}
