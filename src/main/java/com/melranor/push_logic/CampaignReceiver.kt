package com.melranor.push_logic

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.melranor.ReferenceApplication
import com.melranor.api.ApiClient
import com.melranor.utils.RequestCodes
import javax.inject.Inject

/**
 * Receives the tap on a push notification (action RequestCodes.ACTION_CUSTOM): reports the opened
 * push and starts the app afresh with the push's action extras, which the main screen carries out.
 */
class CampaignReceiver : BroadcastReceiver() {

    @Inject
    lateinit var apiClient: ApiClient

    override fun onReceive(context: Context, intent: Intent) {
        ReferenceApplication.getInstance().injector.inject(this)
        intent.getStringExtra(RequestCodes.PUSH_TASK_ID)?.let { apiClient.appOpenedFromPush(it) }
        context.packageManager.getLaunchIntentForPackage(context.packageName)?.let {
            it.putExtras(intent)
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(it)
        }
    }
}
