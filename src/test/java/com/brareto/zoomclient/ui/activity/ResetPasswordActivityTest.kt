/*
 * Checks that the reset screen refuses a short password, a mismatched confirmation and a wrong
 * code, and that the stored password stays as it was.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.di.module.ApiModule
import kotlinx.android.synthetic.main.activity_reset_password.*
import org.junit.Assert.assertEquals
import org.junit.Test

class ResetPasswordActivityTest : ServerCase() {

    @Test
    fun refusesWrongCodeAndBadPasswords() {
        // Asks for a reset code through the API directly and blocks until it answers, so the
        // server holds a code for the address before the screen opens.
        ApiModule.provideApi().forgetPassword("en", "demo@example.com").blockingFirst()
        // Picks whichever of two codes the server did not issue, so the code is wrong whatever
        // lastCode returns.
        val wrong = if (server.lastCode("demo@example.com") == "1111") "2222" else "1111"
        val screen = launch(ResetPasswordActivity::class.java,
                Intent(app, ResetPasswordActivity::class.java).putExtra("email", "demo@example.com"))
        fun submit(code: String, pass: String, confirm: String) = screen.apply {
            et_ver_code.setText(code)
            et_new_pass.setText(pass)
            et_conf_pass.setText(confirm)
            btn_confirm.performClick()
        }
        submit(wrong, "12345", "12345")
        // Five characters fail check_pass_size; the next submit passes the size check and fails
        // check_match instead.
        assertEquals(screen.getString(R.string.check_pass_size), screen.et_new_pass.error)
        submit(wrong, "654321", "654322")
        assertEquals(screen.getString(R.string.check_match), screen.et_conf_pass.error)
        submit(wrong, "654321", "654321")
        waitUntil { toast() != null }
        assertEquals("The code is wrong", toast())
        assertEquals("123456", server.findUser("0500000000")!!.password)
        assertEquals(null, nextStarted())
    }
}
