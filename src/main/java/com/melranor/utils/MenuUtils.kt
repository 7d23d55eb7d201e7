/*
 * Helpers that change toolbar menu items by id: one toggles an item's visibility, the other writes
 * a count into the badge layer of a layered icon.
 */
package com.melranor.utils

import android.content.Context
import android.graphics.drawable.LayerDrawable
import android.view.Menu
import androidx.annotation.IdRes
import com.melranor.custom_views.CountDrawable
import com.melranor7589.app.R

object MenuUtils {

    @Deprecated("Write extension")
    fun setSafeVisibility(defaultMenu: Menu?, @IdRes resID: Int, visibility: Boolean) {
        // Nothing happens for a null or empty menu, or when no item has the id.
        if (defaultMenu?.size()?:0 > 0) {
            defaultMenu?.findItem(resID)?.let {
                it.isVisible = visibility
            }
        }
    }

    @Deprecated("Write extension")
    fun setBubble(defaultMenu: Menu?, @IdRes resID: Int, count: String?, context: Context?) {
        defaultMenu ?: return
        val icon = defaultMenu.findItem(resID).icon
        val ld = if (icon is LayerDrawable) icon else null
        // An existing CountDrawable in the badge layer is reused; otherwise a new toolbar-style
        // one is created.
        val cBadge =
            if (ld?.findDrawableByLayerId(R.id.ic_group_count) != null && ld.findDrawableByLayerId(
                    R.id.ic_group_count
                ) is CountDrawable
            ) {
                ld.findDrawableByLayerId(R.id.ic_group_count)
            } else {
                CountDrawable(context, CountDrawable.Style.TOOLBAR)
            }

        (cBadge as CountDrawable).setCount(count)
        // mutate keeps the layer change from spreading to other users of the same icon's shared
        // drawable state.
        ld?.mutate()
        ld?.setDrawableByLayerId(R.id.ic_group_count, cBadge)
    }
}
