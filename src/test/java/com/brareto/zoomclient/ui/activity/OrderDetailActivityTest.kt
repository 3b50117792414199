/*
 * Tests OrderDetailActivity, reached from a row of the demo user's requests list. open logs in,
 * waits for the list's adapter, switches to the in-progress list when asked, and clicks the row.
 * order presses the action button and expects the screen to finish and start MainActivity. A
 * waiting request offers cancel and one in progress offers finish, and each moves that request's
 * state on the server.
 */
package com.brareto.zoomclient.ui.activity

import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.activity_services.*
import org.junit.Assert.*
import org.junit.*

class OrderDetailActivityTest : ServerCase() {

    // Opened from a row of my requests (ServicesActivity), waiting or in progress
    private fun open(row: Int, inProgress: Boolean = false): OrderDetailActivity {
        loginDemo()
        val list = launch(ServicesActivity::class.java).apply { waitUntil { rv_services.adapter != null } }
        if (inProgress) list.btn_progress.performClick()
        // A RecyclerView makes no rows until it is measured and laid out. A fixed 1080 by 5000
        // layout gives the row at the given position a view holder to click.
        list.rv_services.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return launch(OrderDetailActivity::class.java, nextStarted()!!)
    }

    private fun order(a: OrderDetailActivity) {
        a.btn_order.performClick()
        waitUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun showsPhotosTypeLocationAndDetails() {
        val a = open(0)
        waitUntil { a.tv_order_type.text == "Maintenance" }
        assertEquals(listOf("Olaya, Riyadh", "Kitchen sink leaks"), listOf(a.tv_order_location.text, a.tv_order_description.text))
        assertEquals(1, a.rv_images.adapter!!.itemCount)
    }

    @Test
    fun cancelsWaitingRequest() {
        val a = open(0)
        assertEquals("Cancel request", a.btn_order.text)
        order(a)
        // Row 0 of the waiting list is request 101.
        assertEquals("cancelled", server.requestsOf(1).first { it.id == 101 }.state)
    }

    @Test
    fun finishesRequestInProgress() {
        val a = open(0, inProgress = true)
        assertEquals("Finish order", a.btn_order.text)
        order(a)
        // Row 0 of the in-progress list is request 103.
        assertEquals("finished", server.requestsOf(1).first { it.id == 103 }.state)
    }
}
