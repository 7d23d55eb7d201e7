package com.melranor.utils

import android.content.Context
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

class Logger {
    companion object {
        fun d(tag: String, msg: String?) {
            Log.d(tag, msg.toString())
        }

        fun i(tag: String, msg: String?) {
            Log.i(tag, msg.toString())
        }

        fun w(tag: String, msg: String?) {
            Log.w(tag, msg.toString())
        }

        @JvmOverloads
        fun e(tag: String, msg: String?, t: Throwable? = null) {
            Log.e(tag, msg.toString(), t)
        }

        /**
         * Logs the error; an InternetThrowable is stamped with reqCode, which the screen later uses as
         * the request code of the no-connection screen so that its reload retries the right step.
         */
        fun logThrowable(tag: String, t: Throwable, reqCode: Int): Throwable {
            e(tag, t.message, t)
            if (t is InternetThrowable) t.code = reqCode
            return t
        }

        /**
         * Opens the no-connection screen for an InternetThrowable; returns false for anything else.
         */
        fun showInternetThrowable(t: Throwable?, context: Context?, fragment: Fragment): Boolean {
            if (t !is InternetThrowable) return false
            fragment.startActivityForResult(ValuesUtils.networkIntent(context), t.code)
            return true
        }

        fun showThrowable(t: Throwable?, context: Context?, fragment: Fragment) {
            if (t == null || context == null || showInternetThrowable(t, context, fragment)) return
            AlertDialog.Builder(context).setMessage(t.message ?: t.toString())
                .setPositiveButton(android.R.string.ok, null).show()
        }
    }
}
