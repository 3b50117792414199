/*
 * Opens MainActivity on its cart tab through the MAIN_CART extra and checks the cart list against
 * the server's data. The demo user has two shop carts with their totals, and the first one opens
 * its details by order id. A user with no carts sees only the empty text.
 */
package com.brareto.zoomclient.ui.fragment

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.ui.activity.CartDetailActivity
import com.brareto.zoomclient.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test

class CartFragmentTest : ServerCase() {

    private fun cartTab(): MainActivity {
        return launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("MAIN_CART", true))
    }

    @Test
    fun listsCartsPerShopAndOpensDetails() {
        loginDemo()
        val rv = cartTab().findViewById<RecyclerView>(R.id.rv_cart)
        waitUntil { rv.adapter?.itemCount == 2 }
        // Measures and lays out the list by hand in a 1080 by 4000 area, so both rows exist as
        // children before getChildAt reads them.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Umm Ahmad Kitchen", "110 SAR", "Sweet Corner", "30 SAR"), (0..1).flatMap { i ->
            listOf(R.id.tv_shop_name, R.id.tv_price).map { rv.getChildAt(i).findViewById<TextView>(it).text.toString() } })
        rv.getChildAt(0).findViewById<View>(R.id.btn_details).performClick()
        val next = nextStarted()!!
        assertEquals(CartDetailActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("ORDER_ID", 0))
    }

    @Test // a user without carts gets the empty text
    fun showsEmptyTextWithoutCarts() {
        preference.setUserType(1)
        // Logs in the second test user straight through the API instead of loginDemo, setting user
        // type 1 first. This is needed because the demo user has carts.
        preference.login(ApiModule.provideApi().login("en", "0500000002", "123456", "", "android").blockingFirst())
        val main = cartTab()
        waitUntil { main.findViewById<View>(R.id.tv_no_cart).visibility == View.VISIBLE }
        assertEquals(View.GONE, main.findViewById<View>(R.id.rv_cart).visibility)
    }
}
