package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so any key may be left out of the JSON.
 */
data class Loyality(
    @SerializedName("bonus_card_background")
    val cardBackground1: String?,
    @SerializedName("bonus_card_background_2")
    val cardBackground2: String?,
    @SerializedName("ic_bonus_card_share")
    val shareIcon: String?,
    @SerializedName("ic_account")
    val accountIcon: String?,
    @SerializedName("logo")
    val logoIcon: String?,
    @SerializedName("pager_container_background")
    val containerBackground: String?,
    @SerializedName("share_text")
    val shareText: String?,
    @SerializedName("share_link")
    val shareLink: String?
) : Serializable
