package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A start page (config screens.startup). Its button asks for the location, for the region, or
 * just goes on, by type.
 */
class StartScreen : Serializable {
    @SerializedName("type")
    val type: Type? = null
    @SerializedName("title")
    val title: String? = null
    @SerializedName("text")
    val text: String? = null
    @SerializedName("image")
    val image: String? = null
    @SerializedName("button")
    val button: String? = null

    enum class Type {
        @SerializedName("info") INFO,
        @SerializedName("location") LOCATION,
        @SerializedName("region") REGION
    }
}
