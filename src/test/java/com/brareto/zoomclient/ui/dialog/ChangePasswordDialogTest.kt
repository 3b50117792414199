/*
 * Tests the change-password dialog that the profile tab of MainActivity opens. change logs in the
 * demo user, opens the tab, fills the three fields and taps save. It returns the dialog, so each
 * test can check the toast, the password the server stores and whether the dialog is still added.
 */
package com.brareto.zoomclient.ui.dialog

import android.content.Intent
import android.os.Looper
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.activity.MainActivity
import kotlinx.android.synthetic.main.dialog_change_password.view.*
import kotlinx.android.synthetic.main.fragment_profile.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ChangePasswordDialogTest : ServerCase() {

    // The dialog as the profile tab's btn_chg_pass opens it, filled and saved
    private fun change(old: String, new: String, confirm: String): ChangePasswordDialog {
        loginDemo()
        val main = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("MAIN_PROFILE", true))
        // Each idle runs the main looper's pending work. This makes the profile fragment exist
        // before btn_chg_pass is read, and the dialog exist before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        main.btn_chg_pass.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("CHANGE PASSWORD") as ChangePasswordDialog
        dialog.view!!.apply {
            et_old_pass.setText(old)
            et_new_pass.setText(new)
            et_conf_pass.setText(confirm)
            btn_save.performClick()
        }
        return dialog
    }

    @Test
    fun changesPassword() {
        val dialog = change("123456", "654321", "654321")
        waitUntil { toast() != null }
        assertEquals("Password changed", toast())
        assertEquals("654321", server.findUser("0500000000")!!.password)
        assertFalse(dialog.isAdded)
    }

    @Test
    fun refusesWrongOldOrBadNewPassword() {
        // The old password 123450 differs from the demo user's 123456, so the server refuses it.
        // The same dialog then stays open for the local checks below.
        val dialog = change("123450", "654321", "654321")
        waitUntil { toast() != null }
        assertEquals("The old password is wrong", toast())
        val view = dialog.view!!
        view.et_new_pass.setText("12345")
        view.btn_save.performClick()
        // A five-character new password fails the size check, and a confirmation that differs
        // fails the match check. Both show as field errors, and the stored password is still
        // 123456 at the end.
        assertEquals(app.getString(R.string.check_pass_size), view.et_new_pass.error)
        view.et_new_pass.setText("654321")
        view.et_conf_pass.setText("654320")
        view.btn_save.performClick()
        assertEquals(app.getString(R.string.check_match), view.et_conf_pass.error)
        assertEquals("123456", server.findUser("0500000000")!!.password)
    }
}
