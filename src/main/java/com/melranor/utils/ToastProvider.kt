/*
 * The debug helper always logs and shows a toast only in builds flagged debuggable. The release
 * helper shows a toast in any build. Neither shows anything for a null context.
 */
package com.melranor.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.widget.Toast

class ToastProvider {
    companion object {
        /**
         * Shown only by a debuggable build; a release build just logs the message.
         */
        fun showDebugToast(context: Context?, msg: String) {
            Logger.d("ToastProvider", msg)
            // Checks the debuggable bit in the application flags at run time.
            if (context != null && context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
            }
        }

        fun showReleaseToast(context: Context?, msg: String) {
            context ?: return
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
