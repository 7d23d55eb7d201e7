package com.melranor.actions

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize
import java.io.Serializable

/**
 * What a tab, menu item, block, push or deep link does. JSON keys are the property names.
 */
@Parcelize
data class Action(
    val type: ActionType?,
    val param: String?,
    val addParameters: Boolean = false,
    val headTitle: String? = null
) : Parcelable, Serializable
