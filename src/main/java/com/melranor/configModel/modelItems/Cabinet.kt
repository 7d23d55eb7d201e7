package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The config's cabinet_api: the loyalty cabinet is read from baseUrl + cabinetUrl.
 */
class Cabinet : Serializable {
    @SerializedName("base_url")
    val baseUrl: String? = null
    @SerializedName("cabinet_url")
    val cabinetUrl: String? = null
}
