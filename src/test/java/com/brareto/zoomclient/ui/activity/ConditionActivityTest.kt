/*
 * Opens ConditionActivity from the fourth drawer row (index 3) of a visitor. With English
 * selected, it must show the stub server's terms text. With the server stopped, it must show the
 * connection toast and leave no progress dialog showing.
 */
package com.brareto.zoomclient.ui.activity

import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import android.widget.TextView

class ConditionActivityTest : ServerCase() {

    @Test
    fun visitorReadsTermsInEnglish() {
        preference.setUserType(0)
        preference.setAppLanguage("en")
        val text = launch(ConditionActivity::class.java, drawerRow(3)).findViewById<TextView>(R.id.tv_condition)
        waitUntil { text.text.isNotEmpty() }
        assertEquals("By using the app you accept the terms and conditions.", text.text.toString())
    }

    @Test
    fun failedLoadIsToldAndTheSpinnerCloses() {
        preference.setUserType(0)
        val row = drawerRow(3)
        // The drawer row intent is built first, and only then is the server stopped, so only the
        // terms request fails.
        server.stop()
        launch(ConditionActivity::class.java, row)
        waitUntil { toast() == "Check your internet connection" }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
