/*
 * Checks the navigation drawer inside MainActivity. Its header shows the user's name, and the menu
 * icon opens and closes it. Each row starts the screen listed for a logged-in user (11 rows) or a
 * visitor (6 rows), and the last row is a share intent. Other tests check the share text, and that
 * logging out clears the device id on the server and the stored login.
 */
package com.brareto.zoomclient.ui.fragment

import android.content.Intent
import android.os.Looper
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.ui.activity.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class NavigationFragmentTest : ServerCase() {

    // Taps the menu icon, then runs the frames of the drawer's slide (Robolectric draws none, so computeScroll is not called)
    private fun clickMenu(main: MainActivity) {
        main.findViewById<View>(R.id.iv_menu).performClick()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Sixty frames of 16 ms give the slide about a second of animation time to finish in
        // either direction.
        repeat(60) { drawer.computeScroll(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)) }
    }

    // Each row opens its screen; row 0 (Home) restarts MainActivity on a clear task and ends this one
    private fun checkRows(main: MainActivity, screens: List<Class<*>?>) {
        // The adapter's item count must equal the length of the expected list, so an extra or
        // missing row fails before any row is opened.
        assertEquals(screens.size, main.findViewById<RecyclerView>(R.id.rv_nav).adapter!!.itemCount)
        screens.forEachIndexed { row, screen ->
            val next = drawerRow(row, main)
            // A null entry stands for the share row, whose intent is checked only by its
            // ACTION_SEND action.
            if (screen == null) assertEquals(Intent.ACTION_SEND, next.action)
            else assertEquals("row $row", screen.name, next.component!!.className)
        }
        // Home is tapped last because afterwards MainActivity is finishing.
        val home = drawerRow(0, main)
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, home.flags)
        assertTrue(main.isFinishing)
        openHome(home)
    }

    @Test
    fun userRowsOpenTheirScreensAndMenuTogglesDrawer() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        assertEquals("Demo Client", main.findViewById<TextView>(R.id.nav_name).text.toString())
        // each row shows its icon, which Picasso decodes from the app's resources
        val rows = main.findViewById<RecyclerView>(R.id.rv_nav)
        waitUntil { (0 until rows.childCount).all { rows.getChildAt(it).findViewById<ImageView>(R.id.iv_menu_pic).drawable != null } }
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        clickMenu(main)
        // Open is checked with isDrawerOpen and closed with isDrawerVisible, so the second tap
        // must hide the drawer fully, not just start closing it.
        assertTrue(drawer.isDrawerOpen(Gravity.START))
        clickMenu(main)
        assertFalse(drawer.isDrawerVisible(Gravity.START))
        checkRows(main, listOf(MainActivity::class.java, OrdersActivity::class.java, ServicesActivity::class.java,
            WalletActivity::class.java, SettingsActivity::class.java, AboutActivity::class.java, FAQActivity::class.java,
            ConditionActivity::class.java, ContactUsActivity::class.java, SuggetionActivity::class.java, null))
    }

    @Test
    fun visitorRowsOpenTheirScreens() {
        // User type 0 with no login is a visitor, whose drawer has six rows.
        preference.setUserType(0)
        checkRows(launch(MainActivity::class.java), listOf(MainActivity::class.java, AboutActivity::class.java,
            FAQActivity::class.java, ConditionActivity::class.java, ContactUsActivity::class.java, null))
    }

    @Test
    fun shareSendsStoreLink() {
        loginDemo()
        // Row 10 is the share row in the logged-in list.
        val share = drawerRow(10)
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        assertEquals("https://play.google.com/store/apps/details?id=com.brareto.zoomclient",
            share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun logsOutFromTheDrawer() {
        preference.setUserType(1)
        // Logs in with the device id device-1, so the test can see the logout clear it to an empty
        // string on the server.
        preference.login(ApiModule.provideApi().login("en", "0500000000", "123456", "device-1", "android").blockingFirst())
        val main = launch(MainActivity::class.java)
        main.findViewById<View>(R.id.tv_logout).performClick()
        var next: Intent? = null
        // Loops until the next started intent names a component, and keeps that intent for the
        // checks below.
        waitUntil { next = nextStarted(); next?.component != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        assertEquals(main.getString(R.string.logout), toast())
        assertEquals("", server.findUser("0500000000")!!.device_id)
        assertFalse(preference.isUserLogged())
    }
}
