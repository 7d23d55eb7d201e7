package com.melranor.utils

import android.content.Context
import java.util.UUID

/**
 * Ids made once on this device and kept in preferences across launches.
 */
class PersistenceState(context: Context) {
    private val prefs = context.getSharedPreferences("persistence_state", Context.MODE_PRIVATE)

    fun getInstallationId(): String? = getOrCreate("installationId")

    fun getDeviceId(): String? = getOrCreate("deviceId")

    private fun getOrCreate(key: String): String =
        prefs.getString(key, null) ?: UUID.randomUUID().toString().also { prefs.edit().putString(key, it).apply() }
}
