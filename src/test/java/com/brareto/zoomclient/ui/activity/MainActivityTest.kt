/*
 * Tests MainActivity's tabs and location reporting for the logged-in demo user. tab reads the
 * fragment in the container. Each tab test waits until that fragment has the expected type,
 * whether after a bar click or after launching with a tab extra. The location tests feed a fix
 * directly into the activity's callback and check that the server stored it. They also check which
 * permissions are requested, that a granted answer is handled, and that repeated pause and resume
 * cycles ask only once.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest.permission.*
import android.app.Activity
import android.content.Intent
import android.support.v4.app.ActivityCompat
import android.location.Location
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.fragment.*
import com.google.android.gms.location.LocationResult
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : ServerCase() {

    private fun tab(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun bottomBarSwitchesTabs() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        waitUntil { tab(main) is MainFragment }
        // the bar: notifications, cart, centre (home), favourites, profile
        val bar = main.findViewById<ViewGroup>(R.id.space)
        // Child index 2 is the centre button. Home is visited last so the title check runs on the
        // main tab.
        for ((i, page) in listOf(0 to NotificationFragment::class, 1 to CartFragment::class, 3 to FavoriteFragment::class,
                4 to ProfileFragment::class, 2 to MainFragment::class)) {
            bar.getChildAt(i).performClick()
            waitUntil { page.isInstance(tab(main)) }
        }
        assertEquals(main.getString(R.string.main), main.findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun extrasOpenTheNamedTab() {
        loginDemo()
        for ((extra, page) in listOf("MAIN_NOTIFICATION" to NotificationFragment::class, "MAIN_CART" to CartFragment::class,
                "MAIN_FAV" to FavoriteFragment::class, "MAIN_PROFILE" to ProfileFragment::class)) {
            val main = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(extra, true))
            waitUntil { page.isInstance(tab(main)) }
        }
    }

    // The fused provider (Google Play services, absent here) would hand the fix to MainActivity's callback
    @Test
    fun sendsLocationFixOfLoggedInUser() {
        loginDemo()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        // The callback is called directly with a LocationResult built in the test, so no provider
        // is needed.
        launch(MainActivity::class.java).locationCallback
                .onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 21.49; longitude = 39.19 })))
        // The server stores the coordinates as strings, so 21.49 arrives as "21.49".
        waitUntil { server.findUser("0500000000")!!.lat == "21.49" }
        assertEquals("39.19", server.findUser("0500000000")!!.lng)
    }

    // Without the permission it is asked for; once granted, the updates start without a crash
    @Test
    fun asksForLocationPermissionFirst() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        // Both results are 0, which is PERMISSION_GRANTED. The test passes when this call returns
        // without throwing.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
    }

    // Unanswered or denied: the pause and resume that the permission dialog brings ask no more
    @Test
    fun asksForLocationPermissionOnce() {
        loginDemo()
        var asked = 0
        // The delegate counts each permission request. Returning true reports the request as
        // handled, so no dialog is shown.
        ActivityCompat.setPermissionCompatDelegate(object : ActivityCompat.PermissionCompatDelegate {
            override fun requestPermissions(a: Activity, p: Array<String>, code: Int) = true.also { asked++ }
            override fun onActivityResult(a: Activity, code: Int, result: Int, data: Intent?) = false
        })
        try {
            // Two pause and resume cycles follow setup, as a permission dialog would cause.
            Robolectric.buildActivity(MainActivity::class.java).setup().pause().resume().pause().resume()
            assertEquals(1, asked)
        } finally {
            // The delegate is a static hook, so it is cleared in finally to keep it from reaching
            // other tests.
            ActivityCompat.setPermissionCompatDelegate(null)
        }
    }
}
