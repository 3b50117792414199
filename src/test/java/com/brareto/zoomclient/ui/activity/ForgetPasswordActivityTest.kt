/*
 * Walks the password reset across three screens. The login link opens ForgetPasswordActivity,
 * sending a known email opens ResetPasswordActivity, and confirming the mailed code with a new
 * password returns to login, where the new password signs in the demo user. started polls until a
 * start is recorded, because each step waits on a server reply. A second test checks the local
 * email-format error and the server's refusal of an unknown address.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_forget_password.*
import kotlinx.android.synthetic.main.activity_login.*
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.junit.Assert.assertEquals
import org.junit.Test

class ForgetPasswordActivityTest : ServerCase() {

    private fun started(): Intent {
        var next: Intent? = null
        waitUntil { next = nextStarted(); next != null }
        return next!!
    }

    @Test
    fun resetsPasswordWithMailedCode() {
        launch(LoginActivity::class.java).tv_forget_pass.performClick()
        launch(ForgetPasswordActivity::class.java, started()).apply {
            et_email.setText("demo@example.com")
            btn_send.performClick()
        }
        launch(ResetPasswordActivity::class.java, started()).apply {
            // The verification code is read back from the stub server for the demo email.
            et_ver_code.setText(server.lastCode("demo@example.com"))
            et_new_pass.setText("654321")
            et_conf_pass.setText("654321")
            btn_confirm.performClick()
        }
        val login = started()
        assertEquals("Your password was reset", toast())
        launch(LoginActivity::class.java, login).apply {
            et_phone.setText("0500000000")
            et_pass.setText("654321")
            btn_login.performClick()
        }
        assertEquals(MainActivity::class.java.name, started().component!!.className)
        // User id 1 in preferences shows that the new password logged in the demo account.
        assertEquals(1, preference.user.data.id)
    }

    @Test
    fun refusesBadOrUnknownEmail() {
        val screen = launch(ForgetPasswordActivity::class.java)
        // An address without a top-level domain fails the local check, so no request is sent.
        screen.et_email.setText("demo@example")
        screen.btn_send.performClick()
        assertEquals(screen.getString(R.string.check_mail), screen.et_email.error)
        screen.et_email.setText("nobody@example.com")
        screen.btn_send.performClick()
        waitUntil { toast() != null }
        assertEquals("No account uses this email", toast())
        // Neither refusal opens the reset screen.
        assertEquals(null, nextStarted())
    }
}
