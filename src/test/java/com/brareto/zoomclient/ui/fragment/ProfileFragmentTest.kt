/*
 * Tests the profile tab of MainActivity for the demo user: editing name and email, uploading a new
 * avatar, field and server errors, and saving a point picked on the map. A successful save starts
 * MainActivity again on the profile tab, and saved waits for that. The tests then compare the user
 * stored on the server with the copy saved locally.
 */
package com.brareto.zoomclient.ui.fragment

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.ui.activity.SelectLocationActivity
import com.fxn.pix.Pix
import kotlinx.android.synthetic.main.fragment_profile.view.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

class ProfileFragmentTest : ServerCase() {

    // The profile tab of MainActivity for the demo user
    private fun profile(): ProfileFragment {
        loginDemo()
        val main = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("MAIN_PROFILE", true))
        shadowOf(Looper.getMainLooper()).idle()
        // The fragment is read from R.id.container after the looper idles, so the tab's
        // transaction has run. The cast fails if another fragment is there.
        return main.supportFragmentManager.findFragmentById(R.id.container) as ProfileFragment
    }

    private fun saved(): Intent {
        var next: Intent? = null
        // Loops until a started intent with a component shows up, which marks the end of a
        // successful save.
        waitUntil { next = nextStarted(); next?.component != null }
        return next!!
    }

    @Test
    fun editsProfile() {
        val view = profile().view!!
        view.et_name.setText("Demo Renamed")
        view.et_mail.setText("renamed@example.com")
        view.btn_chg_save.performClick()
        val next = saved()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra("MAIN_PROFILE", false))
        assertEquals(app.getString(R.string.prof_edt_scfly), toast())
        val user = server.findUser("0500000000")!!
        // Without a new picture, the stored avatar stays uploads/avatar1.png.
        assertEquals(listOf("Demo Renamed", "renamed@example.com", "uploads/avatar1.png"), listOf(user.name, user.email, user.avatar))
        assertEquals("renamed@example.com", preference.user.data.email)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // iv_profile decodes the picked file
    fun editsProfileWithNewAvatar() {
        val fragment = profile()
        val file = File(app.cacheDir, "pick.jpg")
        // Writes an 8 by 8 black JPEG into the cache. Its path is then handed to onActivityResult
        // as Pix's result with request code 50.
        ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", file)
        fragment.onActivityResult(50, Activity.RESULT_OK, Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(file.path)))
        fragment.view!!.btn_chg_save.performClick()
        saved()
        val avatar = server.findUser("0500000000")!!.avatar
        // The server names the uploaded file under uploads/u. The local copy keeps the full URL,
        // made by putting the server's base URL in front.
        assertTrue(avatar.startsWith("uploads/u"))
        assertEquals(server.baseUrl + avatar, preference.user.data.avatar)
    }

    @Test
    fun refusesBadFieldsAndTakenPhone() {
        val view = profile().view!!
        view.et_mail.setText("demo@example")
        view.btn_chg_save.performClick()
        assertEquals(app.getString(R.string.check_mail), view.et_mail.error)
        view.et_mail.setText("demo@example.com")
        // The phone of the other test user is already taken, so the server refuses it and the
        // locally stored phone stays unchanged.
        view.et_phone.setText("0500000002")
        view.btn_chg_save.performClick()
        waitUntil { toast() != null }
        assertEquals("The phone number is already registered", toast())
        assertEquals("0500000000", preference.user.data.phone)
    }

    // No fix has come (no location permission): the point picked on the map is saved
    @Test
    fun savesAPointPickedBeforeAnyFix() {
        val fragment = profile()
        fragment.view!!.btn_location.performClick()
        // Answers the started map screen with its RESULT_CODE and the point 21.5, 39.2. The server
        // then stores lat and lng as strings.
        shadowOf(fragment.activity!!).receiveResult(nextStarted()!!, SelectLocationActivity.RESULT_CODE,
            Intent().putExtra("lat", 21.5).putExtra("lng", 39.2))
        fragment.view!!.btn_chg_save.performClick()
        saved()
        assertEquals(listOf("21.5", "39.2"), server.findUser("0500000000")!!.run { listOf(lat, lng) })
    }
}
