/*
 * Answers price offers for a service order (102) and a driver order (106) and checks the state
 * each answer leaves on the stub server. offer() opens the screen and waits for the price text.
 * answer() taps a button, then checks that the screen finishes, that MainActivity starts with a
 * "Done" toast, and that the request's state has changed.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.*
import org.junit.*

class PriceOfferActivityTest : ServerCase() {

    // Opened as NotificationFragment opens it: PROV_TYPE 5 service, 11 driver
    private fun offer(order: Int, type: Int, price: String): PriceOfferActivity {
        // The last test opens three offers; the calls after the first keep the session of the
        // first login.
        if (!preference.isUserLogged()) loginDemo()
        val a = launch(PriceOfferActivity::class.java, Intent(app, PriceOfferActivity::class.java).putExtra("ORDER_ID", order).putExtra("PROV_TYPE", type))
        // The shown price is the sign that the offer answer has arrived; order 101 has no offer
        // yet and shows "0 SAR".
        waitUntil { a.findViewById<TextView>(R.id.tv_price).text == price }
        return a
    }

    private fun answer(a: PriceOfferActivity, button: Int, order: Int, state: String) {
        a.findViewById<TextView>(button).performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf(MainActivity::class.java.name, "Done"), listOf(nextStarted()!!.component!!.className, toast()))
        assertEquals(state, server.requestsOf(1).first { it.id == order }.state)
    }

    @Test
    fun acceptsServiceOffer() = answer(offer(102, 5, "150 SAR"), R.id.btn_agree, 102, "on_progress")

    @Test
    fun refusesDriverOffer() = answer(offer(106, 11, "40 SAR"), R.id.btn_disagree, 106, "cancelled")

    // The other two answers by kind; an answer the server refuses shows its message
    @Test
    fun answersGoByKindAndRefusalsShowServerMessage() {
        // These are the reverse pairs of the two tests above, so each button is tried for both
        // kinds.
        answer(offer(106, 11, "40 SAR"), R.id.btn_agree, 106, "on_progress")
        answer(offer(102, 5, "150 SAR"), R.id.btn_disagree, 102, "cancelled")
        offer(101, 5, "0 SAR").findViewById<TextView>(R.id.btn_agree).performClick()
        waitUntil { toast() == "There is no price offer for this order yet" }
        assertNull(nextStarted())
    }
}
