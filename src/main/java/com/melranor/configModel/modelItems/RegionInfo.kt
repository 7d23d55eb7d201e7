/*
 * Gson-filled, serializable region flags for enabled and autodetect, each left false when its key
 * is missing.
 */
package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class RegionInfo : Serializable {
    @SerializedName("enabled")
    val isEnabled = false

    @SerializedName("autodetect")
    val isAutoDetect = false
}
