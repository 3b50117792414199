/*
 * Walks the four tabs of the orders list for the demo account. For the first row of each tab it
 * checks the shop, the total, and which screen a tap starts with which ORDER_ID and IS_WAITING.
 */
package com.brareto.zoomclient.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test

class OrdersActivityTest : ServerCase() {

    @Test // four tabs; waiting and accepted open the view-only confirmation, in progress the tracking
    fun tabsListOrdersByStateAndOpenThem() {
        loginDemo()
        val a = launch(OrdersActivity::class.java)
        val rv = a.findViewById<RecyclerView>(R.id.rv_orders)
        // Waits until the list shown at launch holds its one order, before any tab is tapped.
        waitUntil { rv.adapter?.itemCount == 1 }
        // tab button -> (shop, total shown, the started screen and its extras)
        fun open(tab: Int): List<Any?> {
            a.findViewById<View>(tab).performClick()
            // Without this layout pass the RecyclerView has no child views, and getChildAt(0)
            // would return null.
            rv.measure(0, 0)
            rv.layout(0, 0, 1080, 4000)
            val row = rv.getChildAt(0)
            row.performClick()
            val next = nextStarted()
            return listOf(row.findViewById<TextView>(R.id.tv_shop_name).text.toString(), row.findViewById<TextView>(R.id.tv_price).text.toString(),
                next?.component?.className?.substringAfterLast('.'), next?.getIntExtra("ORDER_ID", 0), next?.getBooleanExtra("IS_WAITING", false))
        }
        assertEquals(listOf("Umm Ahmad Kitchen", "62.25 SAR", "CartConfirmPurchaseActivity", 3, true), open(R.id.btn_wait))
        assertEquals(listOf("Sweet Corner", "67.5 SAR", "CartConfirmPurchaseActivity", 4, true), open(R.id.btn_accept))
        assertEquals(listOf("Date Palace", "78.0 SAR", "OrderStateActivity", 5, false), open(R.id.btn_ececute))
        // A finished order's row starts nothing, so nextStarted() is null and the last three
        // values come out of the ?. chain as null.
        assertEquals(listOf("Umm Ahmad Kitchen", "78.0 SAR", null, null, null), open(R.id.btn_done))
    }
}
