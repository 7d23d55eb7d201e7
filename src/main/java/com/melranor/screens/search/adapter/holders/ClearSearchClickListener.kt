/*
 * Forwards every click, whatever view it came from, to the callback's onDeleteRequests.
 */
package com.melranor.screens.search.adapter.holders

import android.view.View
import com.melranor.screens.search.SearchCallback

class ClearSearchClickListener(private val callback: SearchCallback) : View.OnClickListener {
    override fun onClick(v: View?) {
        callback.onDeleteRequests()
    }
}
