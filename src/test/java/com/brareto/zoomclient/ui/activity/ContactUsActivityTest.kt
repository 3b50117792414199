/*
 * Tests ContactUsActivity's send form, reached from drawer row 4 for a visitor and row 8 for the
 * logged-in demo user. A valid send must reach the server as one message of kind "contact", show
 * the success toast and clear all three fields. An empty name, or an address such as nora@example,
 * must only set an error on its field.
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

class ContactUsActivityTest : ServerCase() {

    /**
     * The tests read field errors right after this returns, so validation has to happen on the
     * click itself.
     */
    private fun send(contact: ContactUsActivity, name: String, email: String, msg: String) {
        contact.findViewById<EditText>(R.id.et_name).setText(name)
        contact.findViewById<EditText>(R.id.et_email).setText(email)
        contact.findViewById<EditText>(R.id.et_msg).setText(msg)
        contact.findViewById<android.view.View>(R.id.btn_send).performClick()
    }

    @Test
    fun visitorSendsMessage() {
        preference.setUserType(0)
        val contact = launch(ContactUsActivity::class.java, drawerRow(4))
        send(contact, "Nora", "nora@example.com", "Hello Zoom")
        waitUntil { server.messages().isNotEmpty() }
        val m = server.messages().single()
        assertEquals(listOf("contact", "Nora", "nora@example.com", "Hello Zoom"), listOf(m.kind, m.name, m.email, m.message))
        waitUntil { toast() == "Message sent successfully" }
        // Each of the three fields must be empty after a successful send.
        listOf(R.id.et_name, R.id.et_email, R.id.et_msg).forEach { assertEquals("", contact.findViewById<EditText>(it).text.toString()) }
    }

    @Test
    fun emptyFieldOrBadEmailShowsError() {
        loginDemo()
        val contact = launch(ContactUsActivity::class.java, drawerRow(8))
        send(contact, "", "nora@example.com", "Hello")
        assertEquals("This field is required", contact.findViewById<EditText>(R.id.et_name).error)
        send(contact, "Nora", "nora@example", "Hello")
        assertEquals("Invalid email address", contact.findViewById<EditText>(R.id.et_email).error)
        // The pause and the main-looper idle give any request the clicks may have sent time to
        // arrive before the test asserts that none did.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(server.messages().isEmpty())
    }
}
