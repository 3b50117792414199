/*
 * Starts the app's launcher screen through the class named by the package manager's launch intent.
 * It checks that the screen routes to login without a stored user and to main with one.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test

class SplashActivityTest : ServerCase() {

    // The launcher the manifest names, started through App as the app starts
    private fun launcher() = launch(SplashActivity::class.java, Intent(Intent.ACTION_MAIN).setClassName(app, app.packageManager
            .getLaunchIntentForPackage(app.packageName)!!.component!!.className))

    @Test
    fun routesToLoginWithoutStoredUser() {
        launcher()
        var next: Intent? = null
        waitUntil { next = nextStarted(); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun routesToMainForStoredUser() {
        // loginDemo stores the user that the launcher screen then finds.
        loginDemo()
        launcher()
        var next: Intent? = null
        waitUntil { next = nextStarted(); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        openHome(next!!)
    }
}
