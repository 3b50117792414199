/*
 * Tests sign-up as reached from the login screen. It covers registering with a point picked on the
 * map, the field checks and a taken phone, and registering before any GPS position exists.
 * register() grants location permission, opens the form through the login link, simulates a GPS
 * location and idles the main looper, all before any field is filled. fill() types every field and
 * taps register, and the stored user is then read back from the stub server.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.location.CurrentLocation
import kotlinx.android.synthetic.main.activity_login.tv_register
import kotlinx.android.synthetic.main.activity_register.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterActivityTest : ServerCase() {

    // RegisterActivity as LoginActivity opens it, once the device has a GPS fix
    private fun register(): RegisterActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The intent this tap starts is the one launched next, so the form gets the extras
        // LoginActivity gives it.
        launch(LoginActivity::class.java).tv_register.performClick()
        val screen = launch(RegisterActivity::class.java, nextStarted()!!)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(
                Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7; longitude = 46.6 })
        // Idles the main looper so that work the simulated location posts there has run before the
        // form is used.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun RegisterActivity.fill(phone: String, email: String, pass: String, confirm: String) {
        et_name.setText("Omar")
        et_phone.setText(phone)
        et_email.setText(email)
        et_pass.setText(pass)
        et_conf_pass.setText(confirm)
        btn_register.performClick()
    }

    @Test
    fun registersWithPickedLocation() {
        val screen = register()
        screen.btn_location.performClick()
        // Delivers the map screen's result as if it had finished: 21.5, 39.2 under
        // SelectLocationActivity.RESULT_CODE.
        shadowOf(screen).receiveResult(nextStarted()!!, SelectLocationActivity.RESULT_CODE,
                Intent().putExtra("lat", 21.5).putExtra("lng", 39.2))
        screen.fill("0511111111", "omar@example.com", "secret1", "secret1")
        var next: Intent? = null
        // The lambda keeps the intent it saw, so the assertion checks the same one that ended the
        // wait.
        waitUntil { next = nextStarted(); next != null }
        assertEquals(LoginActivity::class.java.name, next!!.component!!.className)
        val user = server.findUser("0511111111")!!
        // The picked point is what gets stored, as strings, not the simulated 24.7, 46.6.
        assertEquals(listOf("Omar", "omar@example.com", "secret1", "21.5", "39.2"),
                listOf(user.name, user.email, user.password, user.lat, user.lng))
        // Registering sends the user back to login without starting a session.
        assertFalse(preference.isUserLogged())
    }

    @Test
    fun refusesBadFieldsAndTakenPhone() {
        val screen = register()
        screen.fill("0511111111", "omar@example.com", "secret1", "secret2")
        // The mismatch and e-mail checks set field errors during the click, so these assertions
        // need no wait. Only the taken phone waits, for the server's toast.
        assertEquals(screen.getString(R.string.check_match), screen.et_conf_pass.error)
        screen.fill("0511111111", "omar@example", "secret1", "secret1")
        assertEquals(screen.getString(R.string.check_mail), screen.et_email.error)
        screen.fill("0500000000", "omar@example.com", "secret1", "secret1")
        waitUntil { toast() != null }
        assertEquals("The phone number is already registered", toast())
        // The refused attempts leave no user behind and start no screen.
        assertEquals(null, server.findUser("0511111111"))
        assertEquals(null, nextStarted())
    }

    // No fix yet: register asks for the location, the map screen selects no point it has not got, a picked point registers
    @Test
    fun registersWithAPointPickedBeforeAnyFix() {
        // Here no permission is granted and no location is simulated.
        launch(LoginActivity::class.java).tv_register.performClick()
        val screen = launch(RegisterActivity::class.java, nextStarted()!!)
        screen.fill("0511111111", "omar@example.com", "secret1", "secret1")
        assertEquals("Select your location", toast())
        screen.btn_location.performClick()
        val pick = nextStarted()!!
        val select = launch(SelectLocationActivity::class.java, pick)
        select.findViewById<View>(R.id.btn_select_location).performClick()
        // With no point selected, the map screen stays open.
        assertFalse(select.isFinishing)
        shadowOf(screen).receiveResult(pick, SelectLocationActivity.RESULT_CODE, Intent().putExtra("lat", 21.5).putExtra("lng", 39.2))
        screen.btn_register.performClick()
        waitUntil { server.findUser("0511111111") != null }
        assertEquals(listOf("21.5", "39.2"), server.findUser("0511111111")!!.run { listOf(lat, lng) })
    }
}
