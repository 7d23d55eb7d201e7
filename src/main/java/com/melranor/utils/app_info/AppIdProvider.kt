/*
 * Returns the app id as a Single. A stored id is returned at once. Otherwise, on subscribe, the
 * app is registered with its device id, install id and platform name, and the returned id is
 * stored. In both cases the id is set on both API clients before it is emitted.
 */
package com.melranor.utils.app_info

import android.content.Context
import com.annimon.stream.Optional
import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.api.method_parameters.RegisterAppParam
import com.melranor.api.storage.KeyType
import com.melranor.api.storage.KeyValueStorageImpl
import com.melranor.cabinet_api.CabinetApiClient
import io.reactivex.Single

/**
 * The app id the shop server gives this installation: registered once, then kept in the key-value
 * storage and handed to both API clients.
 */
object AppIdProvider {

    @JvmStatic
    fun getAppId(context: Context): Optional<String> = KeyValueStorageImpl.getInstance(context).get(KeyType.appId)

    @JvmStatic
    fun getAppIdSingle(): Single<String> {
        val app = ReferenceApplication.getInstance()
        val stored = getAppId(app)
        // The stored path also calls useAppId, so both clients get the id on every call.
        if (stored.isPresent) return Single.just(useAppId(stored.get()))
        val info = app.appInfo
        return ApiClient.getInstance().registerApp(RegisterAppParam(info.deviceId, info.installId, info.platformName))
            .map { response ->
                val id: String = response.response ?: throw IllegalStateException("RegisterApp gave no id")
                KeyValueStorageImpl.getInstance(app).put(KeyType.appId, id)
                useAppId(id)
            }
    }

    private fun useAppId(id: String): String {
        ApiClient.getInstance().appId = id
        CabinetApiClient.getInstance().setAppId(id)
        return id
    }
}
