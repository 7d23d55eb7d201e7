package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName
import com.melranor.actions.Action
import java.io.Serializable

/**
 * A tab of the bottom navigation (config navbar): its title, an optional icon URL and its action.
 */
class BottomMenuView : Serializable {
    @SerializedName("title")
    val title: String? = null
    @SerializedName("icon")
    val icon: String? = null
    @SerializedName("action")
    val action: Action? = null
}
