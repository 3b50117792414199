/*
 * Handles incoming push messages. A message whose "logout" data value is "1" or "true" becomes a
 * local broadcast. Any other message becomes a notification built from its "title" and "body"
 * data, but only while GlobalPreference reports notifications enabled. The logout check comes
 * first, so logout messages go out whatever the notification setting is. Tapping a notification
 * opens MainActivity in a fresh task with the MAIN_NOTIFICATION extra set.
 */
package com.brareto.zoomclient.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.content.LocalBroadcastManager

import com.brareto.zoomclient.R
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.utils.GlobalPreference
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val logout = "logout"
        private const val CHANNEL_ID = "zoom_client_channel"
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val data = remoteMessage.getData()
        if (data[logout] == "1" || data[logout] == "true") {
            // The broadcast's action and its boolean extra both use the "logout" key, and
            // LocalBroadcastManager keeps it inside the app process.
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(Intent(logout).putExtra(logout, true))
        } else if (GlobalPreference(this).isNotificationEnabled()) {
            showNotification(data["title"], data["body"])
        }
    }

    private fun showNotification(title: String?, body: String?) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    getString(R.string.notification), NotificationManager.IMPORTANCE_DEFAULT))
        }
        val intent = Intent(this, MainActivity::class.java)
                .putExtra("MAIN_NOTIFICATION", true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.bell)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build()
        // Truncating the millisecond clock to Int gives each message its own id, so a new
        // notification does not replace an earlier one.
        manager.notify(System.currentTimeMillis().toInt(), notification)
    }
}
