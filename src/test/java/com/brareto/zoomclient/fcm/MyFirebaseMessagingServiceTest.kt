package com.brareto.zoomclient.fcm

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

class MyFirebaseMessagingServiceTest : ServerCase() {

    @Test
    fun logoutMessageLogsOutTheOpenScreen() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
                .onMessageReceived(RemoteMessage.Builder("zoom").addData("logout", "1").build())
        var next: Intent? = null
        waitUntil { next = nextStarted(); next?.component != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertFalse(preference.isUserLogged())
        assertTrue(main.isFinishing)
    }
}
