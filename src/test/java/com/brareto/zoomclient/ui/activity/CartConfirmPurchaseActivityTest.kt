/*
 * Tests CartConfirmPurchaseActivity against the test server's cart 1 and order 3. confirm logs in
 * and opens the screen with ORDER_ID and IS_WAITING, then waits until tv_total is filled, the sign
 * that the order loaded. paidDialog can first give a GPS fix. It then opens cart 1, returns a
 * picked delivery point as SelectLocationActivity's result, taps complete, and returns the
 * PAID_METHOD fragment's view. On that view, choose taps a method and then continue.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.data.model.LatLngModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class CartConfirmPurchaseActivityTest : ServerCase() {

    // As CartDetailActivity (IS_WAITING false) or OrdersActivity (true) opens it
    private fun confirm(orderId: Int, waiting: Boolean): CartConfirmPurchaseActivity {
        loginDemo()
        val a = launch(CartConfirmPurchaseActivity::class.java, Intent(app, CartConfirmPurchaseActivity::class.java)
            .putExtra("ORDER_ID", orderId).putExtra("IS_WAITING", waiting))
        waitUntil { a.findViewById<TextView>(R.id.tv_total).text.isNotEmpty() }
        return a
    }

    // Cart 1 with a delivery point picked (SelectLocationActivity's result), then "complete": the PaidDialog's view
    private fun paidDialog(fix: Boolean = true): View {
        if (fix) {
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            // The fix, 24.7/46.6, differs from the picked point, 24.8/46.7, so the later checks
            // show which one was sent.
            shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 24.7; longitude = 46.6; time = 1 })
        }
        val a = confirm(1, false)
        a.findViewById<View>(R.id.btn_location).performClick()
        val pick = nextStarted()!!
        // Intent(pick) copies the Intent that the location button started and adds the chosen lat
        // and lng.
        shadowOf(a).receiveResult(pick, SelectLocationActivity.RESULT_CODE, Intent(pick).putExtra("lat", 24.8).putExtra("lng", 46.7))
        a.findViewById<View>(R.id.btn_complete).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("PAID_METHOD")?.view != null }
        return a.supportFragmentManager.findFragmentByTag("PAID_METHOD")!!.view!!
    }

    private fun View.choose(radio: Int) {
        // Radio 0 taps nothing, so continue runs with no method chosen.
        if (radio != 0) findViewById<View>(radio).performClick()
        findViewById<View>(R.id.btn_continue).performClick()
    }

    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }

    private fun order1() = server.ordersOf(1).first { it.id == 1 }

    @Test
    fun showsItemsAndTotalsOfTheStandIn() {
        val a = confirm(1, false)
        val rv = a.findViewById<RecyclerView>(R.id.rv_cart_detail)
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Kabsa", "2", "90 SAR"), rv.getChildAt(0).texts(R.id.tv_product_name, R.id.tv_org_qty, R.id.tv_total_salary))
        // Items are 90 + 20 = 110. The total 130.5 is 110, plus 5% of 110 (5.5), plus 15 delivery.
        assertEquals(listOf("Umm Ahmad Kitchen", "110.0 SAR", "15 SAR", "5%", "130.5 SAR"),
            a.window.decorView.texts(R.id.tv_shop_name, R.id.tv_prize, R.id.tv_arrive, R.id.tv_service, R.id.tv_total))
    }

    @Test // paying without a location is refused; from My orders the screen is view-only
    fun payWithoutLocationWarnsAndWaitingOrderIsViewOnly() {
        val a = confirm(1, false)
        // No point has been picked, so complete only shows a toast and no payment dialog is added.
        a.findViewById<View>(R.id.btn_complete).performClick()
        assertEquals("Select your location", toast())
        assertEquals(null, a.supportFragmentManager.findFragmentByTag("PAID_METHOD"))
        val w = confirm(3, true)
        assertEquals("62.25 SAR", w.findViewById<TextView>(R.id.tv_total).text.toString())
        // From My orders (IS_WAITING true), both the location and complete buttons are hidden.
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.btn_location, R.id.btn_complete).map { w.findViewById<View>(it).visibility })
    }

    @Test // paid from the wallet (PaidDialog), the order is sent with the picked delivery point
    fun walletPaymentSubmitsTheOrder() {
        paidDialog().choose(R.id.rad_wallet)
        waitUntil { order1().status_id == 1 }
        // pay_id 2 is the wallet method. lat and lng are the picked point, sent as text.
        assertEquals(listOf(2, "24.8", "46.7"), listOf(order1().pay_id, order1().lat, order1().lng))
        // The wallet goes from 500 to 369.5, so the order's full 130.5 total was charged.
        assertEquals(500 - 130.5, server.findUser("0500000000")!!.balance, 0.001)
        waitUntil { nextStarted()?.component?.className == MainActivity::class.java.name }
    }

    @Test // no method, card ("soon"), bank transfer (to the bank accounts with the order)
    fun otherChoicesOfThePayment() {
        val v = paidDialog()
        v.choose(0)
        assertEquals("Choose a payment method", toast())
        v.choose(R.id.rad_bank_visa)
        assertEquals("Coming soon", toast())
        v.choose(R.id.rad_bank_transfer)
        val next = nextStarted()!!
        assertEquals(listOf(BankAccountsActivity::class.java.name, true, 1, LatLngModel(24.8, 46.7)), listOf(next.component!!.className,
            next.getBooleanExtra("IS_CART", false), next.getIntExtra("ORDER_ID", 0), next.getParcelableExtra<LatLngModel>("LatLng")))
        // Choosing bank transfer only opens BankAccountsActivity; order 1 stays at status 0.
        assertEquals(0, order1().status_id)
    }

    // The point is picked before any fix; a failed cash or wallet purchase is told and the order stays unpaid
    @Test
    fun failedPurchaseIsTold() {
        // No location permission or fix is given, so the point comes only from the picked result.
        val v = paidDialog(fix = false)
        server.stop()
        for (method in listOf(R.id.rad_recive, R.id.rad_wallet)) {
            // Cleared each round so the wait sees the toast for this method, not the previous one.
            ShadowToast.reset()
            v.choose(method)
            waitUntil { toast() == "Check your internet connection" }
        }
    }
}
