/*
 * Stores a start count and a rated flag in shared preferences. Callers bump the count with
 * updateAppStartCount and ask showRateDialogIfNeeded to decide. Closing the dialog without a
 * button changes neither value, so it shows again on the next call.
 */
package com.melranor.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.melranor7589.app.R

/**
 * Counts process starts and, from the LAUNCHES_BEFORE_RATE-th on, asks once per start for a store
 * rating until the user rates; "later" starts the count again.
 */
object RateDialogUtils {
    private const val PREFS = "rate_dialog"
    private const val KEY_COUNT = "appStartCount"
    private const val KEY_RATED = "rated"
    const val LAUNCHES_BEFORE_RATE = 5

    @JvmStatic
    fun updateAppStartCount(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing count reads as 0, so the first call stores 1; apply writes in the background.
        prefs.edit().putInt(KEY_COUNT, prefs.getInt(KEY_COUNT, 0) + 1).apply()
    }

    @JvmStatic
    fun showRateDialogIfNeeded(activity: Activity) {
        val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // With the default limit, a count of 4 shows nothing and 5 or more shows the dialog.
        if (prefs.getBoolean(KEY_RATED, false) || prefs.getInt(KEY_COUNT, 0) < LAUNCHES_BEFORE_RATE) return
        AlertDialog.Builder(activity)
            .setTitle(R.string.rate_title)
            .setMessage(R.string.rate_text)
            .setPositiveButton(R.string.rate_now) { _, _ ->
                prefs.edit().putBoolean(KEY_RATED, true).apply()
                // The package name selects this app's own store listing.
                val uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.packageName)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // If no app can open the link, nothing opens, but the rated flag is already set.
                if (intent.resolveActivity(activity.packageManager) != null) activity.startActivity(intent)
            }
            .setNegativeButton(R.string.rate_later) { _, _ -> prefs.edit().putInt(KEY_COUNT, 0).apply() }
            .show()
    }
}
