package com.melranor.ext

import android.content.Context
import android.view.Menu
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.annotation.IdRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.melranor.utils.MenuUtils
import ru.terrakok.cicerone.Router

fun Context.showReleaseToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

fun Context.getColorExt(@ColorRes id: Int): Int = ContextCompat.getColor(this, id)

@Suppress("DEPRECATION")
fun Menu.setBubble(@IdRes id: Int, count: String?, context: Context?) = MenuUtils.setBubble(this, id, count, context)

@Suppress("DEPRECATION")
fun Menu.setSafeVisibility(@IdRes id: Int, visible: Boolean) = MenuUtils.setSafeVisibility(this, id, visible)

/**
 * Leaves the screen only when there is one to go back to, so the last screen does not close the app.
 */
fun Router.safeExit(fragmentManager: FragmentManager?) {
    if ((fragmentManager?.backStackEntryCount ?: 0) > 0) exit()
}
