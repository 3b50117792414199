/*
 * Opens CartDetailActivity for order 1 as the demo user. It checks the rows, the plus, minus and
 * delete buttons, and the next button against the test server's order. row lays the RecyclerView
 * out again on each call, so the child views reflect the latest changes. lines reads order 1's
 * lines from the server as ad_id-to-amount pairs, or null once the order is gone.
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

class CartDetailActivityTest : ServerCase() {

    // The cart as CartFragment's "details" opens it
    private fun cart(): CartDetailActivity {
        loginDemo()
        val a = launch(CartDetailActivity::class.java, Intent(app, CartDetailActivity::class.java).putExtra("ORDER_ID", 1))
        // A non-empty adapter is the sign that the order has loaded.
        waitUntil { a.findViewById<RecyclerView>(R.id.rv_cart_detail).adapter!!.itemCount > 0 }
        return a
    }

    private fun CartDetailActivity.row(i: Int): View = findViewById<RecyclerView>(R.id.rv_cart_detail).run {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        getChildAt(i)
    }

    // name, cost, amount, total of a row
    private fun CartDetailActivity.shown(i: Int) = listOf(R.id.tv_product_name, R.id.tv_prod_salary, R.id.tv_qty, R.id.tv_total_salary)
        .map { row(i).findViewById<TextView>(it).text.toString() }

    private fun CartDetailActivity.tap(i: Int, id: Int) = row(i).findViewById<View>(id).performClick()

    private fun lines() = server.ordersOf(1).find { it.id == 1 }?.lines?.map { it.ad_id to it.amount }

    private fun started(): Intent { var next: Intent? = null; waitUntil { next = nextStarted(); next != null }; return next!! }

    @Test
    fun showsItemsWithCostAmountAndTotal() {
        val a = cart()
        assertEquals("Umm Ahmad Kitchen", a.findViewById<TextView>(R.id.tv_shop_name).text.toString())
        assertEquals(listOf("Kabsa", "45 SAR", "2", "90 SAR"), a.shown(0))
        assertEquals(listOf("Sambosa box", "20 SAR", "1", "20 SAR"), a.shown(1))
    }

    @Test // the amount never goes below 1
    fun plusAndMinusChangeAmountAndTotal() {
        val a = cart()
        a.tap(0, R.id.iv_inc_qty)
        // One plus turns 2 into 3, and 45 × 3 = 135.
        assertEquals(listOf("Kabsa", "45 SAR", "3", "135 SAR"), a.shown(0))
        repeat(3) { a.tap(0, R.id.iv_dec_qty) }
        // Three minuses from 3 give 2, then 1, then 1 again, so the row shows 45.
        assertEquals(listOf("Kabsa", "45 SAR", "1", "45 SAR"), a.shown(0))
        a.tap(1, R.id.iv_dec_qty)
        assertEquals(listOf("Sambosa box", "20 SAR", "1", "20 SAR"), a.shown(1))
    }

    @Test
    fun removingItemsAndTheLastReturnsToTheCartTab() {
        val a = cart()
        a.tap(1, R.id.iv_delete)
        // Deleting the second row removes ad 2 on the server, leaving ad 1 with amount 2. The wait
        // covers both the server and the list.
        waitUntil { lines() == listOf(1 to 2) && a.findViewById<RecyclerView>(R.id.rv_cart_detail).adapter!!.itemCount == 1 }
        a.tap(0, R.id.iv_delete)
        val next = started()
        // Deleting the last item returns to MainActivity with MAIN_CART true, and order 1 no
        // longer exists on the server.
        assertEquals(listOf(MainActivity::class.java.name, true), listOf(next.component!!.className, next.getBooleanExtra("MAIN_CART", false)))
        assertEquals(null, lines())
    }

    @Test // the amounts sent are those the confirmation totals
    fun nextSendsAmountsAndOpensConfirmation() {
        val a = cart()
        a.tap(0, R.id.iv_inc_qty)
        a.findViewById<View>(R.id.btn_next).performClick()
        val next = started()
        // After next, the server holds ad 1 at 3 and ad 2 at 1, the amounts shown on screen.
        assertEquals(listOf(1 to 3, 2 to 1), lines())
        assertEquals(listOf(CartConfirmPurchaseActivity::class.java.name, 1, false),
            listOf(next.component!!.className, next.getIntExtra("ORDER_ID", 0), next.getBooleanExtra("IS_WAITING", true)))
        val total = launch(CartConfirmPurchaseActivity::class.java, next).findViewById<TextView>(R.id.tv_total)
        waitUntil { total.text.isNotEmpty() }
        assertEquals("177.75 SAR", total.text.toString()) // 45*3 + 20 = 155, + 15 delivery, + 5 % service
    }
}
