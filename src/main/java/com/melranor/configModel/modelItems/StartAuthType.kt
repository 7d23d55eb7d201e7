/*
 * Start authentication modes that Gson reads from "none", "optional" or "necessary"; isAuthPresent
 * is true for every mode except NONE.
 */
package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName

enum class StartAuthType {

    @SerializedName("none")
    NONE,

    @SerializedName("optional")
    OPTIONAL,

    @SerializedName("necessary")
    NECESSARY;

    val isAuthPresent get() = this != NONE
}
