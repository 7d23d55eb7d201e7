package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName

/**
 * Product image size of the config's product_image_size.
 */
enum class Size {
    @SerializedName("s") S,
    @SerializedName("m") M,
    @SerializedName("l") L
}
