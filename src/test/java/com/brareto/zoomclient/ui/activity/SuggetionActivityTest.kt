/*
 * Drives the suggestion screen, opened from drawer row 9, against the test server. One test sends
 * a message and checks what the server recorded. The other taps send with the field empty.
 */
package com.brareto.zoomclient.ui.activity

import android.os.Looper
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import org.junit.Assert.assertTrue

class SuggetionActivityTest : ServerCase() {

    @Test
    fun sendsSuggestionWithStoredUser() {
        loginDemo()
        val suggest = launch(SuggetionActivity::class.java, drawerRow(9))
        val msg = suggest.findViewById<EditText>(R.id.et_msg)
        msg.setText("Add card payment")
        suggest.findViewById<android.view.View>(R.id.btn_send).performClick()
        // Only the message was typed, so the name and email the server recorded must come from the
        // logged-in demo user. The kind sent is "complaint".
        waitUntil { server.messages().isNotEmpty() }
        val m = server.messages().single()
        assertEquals(listOf("complaint", "Demo Client", "demo@example.com", "Add card payment"), listOf(m.kind, m.name, m.email, m.message))
        waitUntil { toast() == "Message sent successfully" }
        assertEquals("", msg.text.toString())
    }

    @Test
    fun emptyMessageShowsError() {
        loginDemo()
        val suggest = launch(SuggetionActivity::class.java, drawerRow(9))
        suggest.findViewById<android.view.View>(R.id.btn_send).performClick()
        assertEquals("This field is required", suggest.findViewById<EditText>(R.id.et_msg).error)
        // The pause and the idle give any queued request time to reach the server, so the empty
        // list shows that no request was sent.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.messages().isEmpty())
    }
}
