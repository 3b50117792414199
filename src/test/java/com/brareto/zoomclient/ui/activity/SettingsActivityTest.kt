/*
 * Checks the settings screen's language and notification switches, both in the local preferences
 * and on the stub server. settings() reaches the screen the way a user does, through the toolbar
 * menu and the drawer. started() waits for the next intent that names a component.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_settings.*
import kotlinx.android.synthetic.main.fragment_nav_menu.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SettingsActivityTest : ServerCase() {

    // The drawer's Settings row (position 4) of a registered user, with the drawer opened from the toolbar
    private fun settings(): SettingsActivity {
        loginDemo()
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.iv_menu).performClick()
        // Scrolling and then idling the main looper for a second brings row 4 on screen, so
        // findViewHolderForAdapterPosition(4) returns a holder.
        main.rv_nav.scrollToPosition(4)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        main.rv_nav.findViewHolderForAdapterPosition(4)!!.itemView.performClick()
        return launch(SettingsActivity::class.java, started())
    }

    private fun started(): Intent {
        var next: Intent? = null
        // Intents without a component are skipped, so the wait ends on the first explicit screen
        // start.
        waitUntil { next = nextStarted(); next?.component != null }
        return next!!
    }

    @Test
    fun changesLanguageAndRestarts() {
        val screen = settings()
        // Muting first lets the test show that the language change keeps the mute already saved.
        screen.rad_off.performClick()
        waitUntil { preference.user.data.mute == 1 }
        screen.rad_en.performClick()
        val next = started()
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        // The restart clears the task, so Splash opens as the new root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertEquals(listOf("en", "en", "en"),
                listOf(preference.appLanguage, preference.user.data.lang, server.findUser("0500000000")!!.lang))
        assertEquals(1, server.findUser("0500000000")!!.mute) // the mute saved just before stays
        // The relaunched Splash carries English in its configuration.
        assertEquals("en", launch(SplashActivity::class.java, next).resources.configuration.locales[0].language)
    }

    @Test
    fun turnsNotificationsOffAndOn() {
        val screen = settings()
        screen.rad_off.performClick()
        waitUntil { preference.user.data.mute == 1 }
        assertEquals(1, server.findUser("0500000000")!!.mute)
        screen.rad_on.performClick()
        waitUntil { preference.user.data.mute == 0 }
        assertEquals(0, server.findUser("0500000000")!!.mute)
    }
}
