/*
 * Checks the order-tracking screen for orders 4, 5 and 6: how many state steps show, the step
 * times, and the two dialogs the screen opens. Every test goes through state(), which logs in,
 * starts the screen with ORDER_ID and waits until the details button has a click listener, which
 * the tests treat as the sign that the status answer has been applied. dialog() then taps a button
 * and returns the attached fragment's view, and location() taps a link in that view and reads back
 * the intent it started.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test

class OrderStateActivityTest : ServerCase() {

    // As OrdersActivity (in progress) or a notification opens it; waits for the order-status answer
    private fun state(orderId: Int): OrderStateActivity {
        loginDemo()
        val a = launch(OrderStateActivity::class.java, Intent(app, OrderStateActivity::class.java).putExtra("ORDER_ID", orderId))
        waitUntil { a.findViewById<View>(R.id.btn_order_detail).hasOnClickListeners() }
        return a
    }

    /**
     * Gives one Boolean per step image, in the order first, second, third; true means VISIBLE, so
     * order 5 gives [true, true, false].
     */
    private fun OrderStateActivity.steps() = listOf(R.id.iv_state_first, R.id.iv_state_second, R.id.iv_state_third)
        .map { findViewById<View>(it).visibility == View.VISIBLE }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun OrderStateActivity.dialog(button: Int, tag: String): View {
        findViewById<View>(button).performClick()
        // The dialog's view exists only once the fragment manager has attached it, so the lookup
        // waits on the tag instead of reading it right after the click. The tag must match the
        // string the screen uses exactly, including the space in "Order Detail".
        waitUntil { supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return supportFragmentManager.findFragmentByTag(tag)!!.view!!
    }

    // the started LocationActivity's extras
    private fun location(link: View): List<Any?> {
        link.performClick()
        val next = nextStarted()!!
        // Missing coordinates read as 0.0, so a lost extra fails the comparison with the expected
        // doubles instead of throwing.
        return listOf(next.component!!.className, next.getStringExtra("TITLE"), next.getDoubleExtra("LAT", 0.0), next.getDoubleExtra("LNG", 0.0))
    }

    @Test // the steps follow the state (accepted by the shop: none yet; on the way: two, with times; delivered: three)
    fun stepsFollowTheState() {
        assertEquals(listOf(false, false, false), state(4).steps())
        val onWay = state(5)
        assertEquals(listOf(true, true, false), onWay.steps())
        val content = onWay.window.decorView
        assertEquals(listOf("2024-06-15 11:00", "2024-06-15 11:20"), listOf(content.text(R.id.tv_time_state_first), content.text(R.id.tv_time_state_second)))
        assertEquals(listOf(true, true, true), state(6).steps())
    }

    @Test
    fun courierDialogShowsTheCourierAndItsLocation() {
        val v = state(5).dialog(R.id.btn_delivery_info, "DeliveryInfo")
        assertEquals(listOf("Fahad Courier", "0577777777"), listOf(v.text(R.id.tv_delivery_name), v.text(R.id.tv_delivery_phone)))
        assertEquals(listOf(LocationActivity::class.java.name, "Delivery location", 24.73, 46.69), location(v.findViewById(R.id.tv_delivery_location)))
    }

    @Test
    fun orderContentsDialogShowsItemsTotalsAndLocation() {
        val v = state(5).dialog(R.id.btn_order_detail, "Order Detail")
        val rv = v.findViewById<RecyclerView>(R.id.rv_cart_detail)
        // RecyclerView creates its rows only in a layout pass. Measuring with 0 specs and laying
        // it out in a 1080 by 4000 box makes getChildAt(0) return the first bound row.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Sukkari dates 1kg", "1", "60 SAR"), listOf(R.id.tv_product_name, R.id.tv_org_qty, R.id.tv_total_salary).map { rv.getChildAt(0).text(it) })
        // The four expected strings agree with each other: 60 + 15 + 3 (5 % of 60) = 78.0.
        assertEquals(listOf("60 SAR", "15 SAR", "5 %", "78.0 SAR"), listOf(R.id.tv_price, R.id.tv_arrive, R.id.tv_services, R.id.tv_total).map { v.text(it) })
        assertEquals(listOf(LocationActivity::class.java.name, "Receiving location", 24.7136, 46.6753), location(v.findViewById(R.id.tv_delivery_location)))
    }
}
