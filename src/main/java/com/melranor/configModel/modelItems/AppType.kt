/*
 * Gson-filled, serializable app settings with two flags and a nullable URL, which default to
 * false, false and null when keys are missing.
 */
package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName

import java.io.Serializable

class AppType : Serializable {
    @SerializedName("addParameters")
    val isAddParameters = false

    @SerializedName("is_web_version")
    val isWebVersion = false

    @SerializedName("url")
    val url: String? = null
}
