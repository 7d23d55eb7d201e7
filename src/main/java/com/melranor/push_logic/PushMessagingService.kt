package com.melranor.push_logic

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melranor.ReferenceApplication
import com.melranor.actions.ActionType
import com.melranor.api.ApiClient
import com.melranor.utils.RequestCodes
import com.melranor7589.app.R

/**
 * Push messages of the shop. A message's data holds its id (push_task_id), title, text and an
 * action (atype, aparam, as in deep links). Receipt is reported to the server; updateProfileData
 * refreshes the profile in the background; any other message becomes a notification whose tap
 * goes through CampaignReceiver.
 */
class PushMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        ReferenceApplication.getInstance().onGcmToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val pushId = data[RequestCodes.PUSH_TASK_ID]
        pushId?.let { ApiClient.getInstance().registerReceivedPush(it) }
        if (data[KEY_ACTION_TYPE] == ActionType.updateProfileData.name) {
            WorkManager.getInstance(this).enqueue(OneTimeWorkRequest.from(ProfileUpdateWorker::class.java))
            return
        }
        val tap = Intent(this, CampaignReceiver::class.java).setAction(RequestCodes.ACTION_CUSTOM)
            .putExtra(RequestCodes.PUSH_TASK_ID, pushId)
            .putExtra(KEY_ACTION_TYPE, data[KEY_ACTION_TYPE])
            .putExtra(KEY_ACTION_PARAM, data[KEY_ACTION_PARAM])
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, getString(R.string.push_channel), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val notification = NotificationCompat.Builder(this, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(data["title"] ?: getString(R.string.app_name))
            .setContentText(data["text"])
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getBroadcast(this, pushId.hashCode(), tap, PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        manager.notify(pushId.hashCode(), notification)
    }

    companion object {
        const val KEY_ACTION_TYPE = "atype"
        const val KEY_ACTION_PARAM = "aparam"
        private const val CHANNEL = "push"
    }
}
