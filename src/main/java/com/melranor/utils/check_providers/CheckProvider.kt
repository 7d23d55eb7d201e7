package com.melranor.utils.check_providers

import android.os.Parcelable
import androidx.fragment.app.FragmentActivity

/**
 * Looks at each address a web page is about to open; true means the address was handled here and
 * the page must not load it.
 */
interface CheckProvider : Parcelable {
    fun check(url: String, activity: FragmentActivity): Boolean
}
