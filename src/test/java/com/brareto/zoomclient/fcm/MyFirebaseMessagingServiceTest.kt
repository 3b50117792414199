/*
 * Calls MyFirebaseMessagingService.onMessageReceived directly on a Robolectric-built service and
 * checks both branches. The first is a logout message sent while the demo user is logged in and
 * MainActivity is open. The second is a title/body message, which must post exactly one
 * notification whose tap opens MainActivity with MAIN_NOTIFICATION.
 */
package com.brareto.zoomclient.fcm

import android.app.NotificationManager
import android.content.Intent
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.activity.LoginActivity
import com.brareto.zoomclient.ui.activity.MainActivity
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFirebaseMessagingServiceTest : ServerCase() {

    @Test
    fun logoutMessageLogsOutTheOpenScreen() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("zoom").addData("logout", "1").build())
        var next: Intent? = null
        // The local broadcast is delivered on the main looper, so its effects only show once
        // waitUntil has idled it.
        waitUntil { next = nextStarted(); next?.component != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertFalse(preference.isUserLogged())
        assertTrue(main.isFinishing)
    }

    @Test
    fun otherMessageNotifiesAndOpensTheNotificationsTab() {
        // Nothing here sets the notification preference, so this passes only while a fresh
        // GlobalPreference allows notifications.
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("zoom").addData("title", "Offer").addData("body", "A new price").build())
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Offer", shadowOf(notification).contentTitle)
        // savedIntent is the Intent wrapped by the notification's PendingIntent.
        val opens = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
        assertTrue(opens.getBooleanExtra("MAIN_NOTIFICATION", false))
    }
}
