/*
 * Tests OrderDriverDetailActivity, the trip request screen, reached through the same list flow as
 * the service request test. open logs in, waits for the adapter, switches to the in-progress list
 * when asked and clicks the row. order presses the action button and expects MainActivity. The
 * tests check the type, start and end points and description, and that cancel or finish moves the
 * trip's state on the server.
 */
package com.brareto.zoomclient.ui.activity

import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_order_driver_detial.*
import kotlinx.android.synthetic.main.activity_services.*
import org.junit.Assert.*
import org.junit.*

class OrderDriverDetailActivityTest : ServerCase() {

    // Opened from a row of my requests (ServicesActivity), waiting or in progress
    private fun open(row: Int, inProgress: Boolean = false): OrderDriverDetailActivity {
        loginDemo()
        val list = launch(ServicesActivity::class.java).apply { waitUntil { rv_services.adapter != null } }
        if (inProgress) list.btn_progress.performClick()
        // A RecyclerView makes no rows until it is measured and laid out, so a fixed tall layout
        // is needed before the row's view holder can be found.
        list.rv_services.apply { measure(0, 0); layout(0, 0, 1080, 5000) }.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return launch(OrderDriverDetailActivity::class.java, nextStarted()!!)
    }

    private fun order(a: OrderDriverDetailActivity) {
        a.btn_order.performClick()
        waitUntil { a.isFinishing }
        assertEquals(MainActivity::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun showsTypePointsAndDetails() {
        val a = open(2)
        waitUntil { a.tv_order_type.text == "Maintenance" }
        assertEquals(listOf("Olaya, Riyadh", "Malaz, Riyadh", "Move a sofa"), listOf(a.tv_start_point.text, a.tv_end_point.text, a.tv_order_description.text))
    }

    @Test
    fun cancelsWaitingTrip() {
        val a = open(2)
        assertEquals("Cancel request", a.btn_order.text)
        order(a)
        // Row 2 of the waiting list is trip 105.
        assertEquals("cancelled", server.requestsOf(1).first { it.id == 105 }.state)
    }

    @Test
    fun finishesTripInProgress() {
        val a = open(1, inProgress = true)
        assertEquals("Finish order", a.btn_order.text)
        order(a)
        // Row 1 of the in-progress list is trip 107.
        assertEquals("finished", server.requestsOf(1).first { it.id == 107 }.state)
    }
}
