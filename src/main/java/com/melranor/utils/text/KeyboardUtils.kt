/*
 * Shows or hides the soft keyboard through InputMethodManager, doing nothing when the activity,
 * view or service is missing.
 */
package com.melranor.utils.text

import android.app.Activity
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {

    fun hideKeyboard(activity: Activity?) {
        activity?:return
        // Hiding needs a window token, taken from the focused view; with no focus nothing happens.
        activity.currentFocus?.also {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.hideSoftInputFromWindow(it.windowToken, 0)
        }
    }

    fun showKeyboard(activity: Activity?, view: View?) {
        view?.also {
            // The keyboard is requested only if the view actually accepted focus.
            if(it.requestFocus()){
                val imm = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
                imm?.showSoftInput(it, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }
}
