/*
 * Tests LoginActivity against the stub server. A correct phone and password must open MainActivity
 * in a fresh task, store user type 1 and the profile, and send the Firebase token as the device
 * id. Wrong input is refused by the server or flagged on the field. Continuing as a visitor stores
 * type 0 and shows a home with the bottom bar hidden, a six-row drawer and login in place of
 * logout. login builds a new screen for each attempt, and started waits for an intent that names a
 * component.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.google.firebase.iid.FirebaseInstanceId
import kotlinx.android.synthetic.main.activity_category.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.android.synthetic.main.fragment_nav_menu.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class LoginActivityTest : ServerCase() {

    private fun login(phone: String, pass: String) = launch(LoginActivity::class.java).apply {
        et_phone.setText(phone)
        et_pass.setText(pass)
        btn_login.performClick()
    }

    private fun started(): Intent {
        var next: Intent? = null
        // Started intents without a component are consumed and skipped, so only an explicit
        // activity start ends the wait.
        waitUntil { next = nextStarted(); next?.component != null }
        return next!!
    }

    @Test
    fun logsInWithPhoneAndPassword() {
        val screen = login("0500000000", "123456")
        val next = started()
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // NEW_TASK with CLEAR_TASK removes the earlier activities, so going back from home does
        // not return to login.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertEquals(screen.getString(R.string.lgn_scfly), toast())
        assertEquals(1, preference.userType)
        assertEquals("Demo Client", preference.user.data.name)
        assertEquals(FirebaseInstanceId.getInstance().instanceId.result!!.token, server.findUser("0500000000")!!.device_id)
        openHome(next)
    }

    @Test
    fun refusesWrongPasswordAndChecksFields() {
        login("0500000000", "wrong1")
        waitUntil { toast() != null }
        assertEquals("Wrong phone number or password", toast())
        assertFalse(preference.isUserLogged())
        val empty = login("", "123456")
        assertEquals(empty.getString(R.string.check_error), empty.et_phone.error)
        // Five digits pass the empty check but fail the length check.
        val short = login("05000", "123456")
        assertEquals(short.getString(R.string.check_phone_size), short.et_phone.error)
        // None of the three refused attempts started an activity.
        assertEquals(null, nextStarted())
    }

    @Test
    fun continuesAsVisitor() {
        launch(LoginActivity::class.java).btn_visitor.performClick()
        assertEquals(0, preference.userType)
        val main = openHome(started())
        // The bottom bar is hidden for a visitor.
        assertEquals(View.GONE, main.space.visibility)
        // the catalogue: home, Productive families, a category
        main.btn_families.performClick()
        val categories = launch(CategoryActivity::class.java, started()).rv_cat
        waitUntil { categories.childCount == 2 }
        categories.getChildAt(0).performClick()
        assertEquals(SubCategoryActivity::class.java.name, started().component!!.className)
        // The visitor's drawer has 6 rows.
        assertEquals(6, main.rv_nav.adapter!!.itemCount)
        // In place of logout, this entry reads login and leads back to LoginActivity.
        assertEquals(main.getString(R.string.login), main.tv_logout.text.toString())
        main.tv_logout.performClick()
        assertEquals(LoginActivity::class.java.name, started().component!!.className)
    }
}
