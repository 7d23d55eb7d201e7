package com.melranor.utils.text

import android.os.Handler

/**
 * Lets the ripple of a touched view play before the click leaves the screen.
 */
object RippleAnimationUtils {
    private const val RIPPLE_DURATION_MS = 150L

    @JvmStatic
    fun delayClick(handler: Handler?, action: Runnable) {
        if (handler == null) action.run() else handler.postDelayed(action, RIPPLE_DURATION_MS)
    }
}
