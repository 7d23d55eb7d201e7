/*
 * Gson-mapped, serializable pair of nullable app settings: a deep-link base URL and an app store
 * id.
 */
package com.melranor.configModel.modelItems

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class AppData(
    @SerializedName("deeplink_base_url")
    val deepLinkBaseUrl: String?,
    @SerializedName("appstore_id")
    val appStoreId: String?
) : Serializable
