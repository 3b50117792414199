/*
 * Tests OrderDriverActivity, the trip order form opened from DriverDetailActivity for driver 20.
 * Before each test the demo user logs in, fine location is granted and a GPS fix is simulated. fix
 * changes that fix, and point lets SelectLocationActivity return whatever fix is current, so each
 * point takes the fix set before it. The tests cover a full order, the order of validation
 * messages, and points that arrive while both providers are disabled.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest.permission.*
import android.content.Intent
import android.location.*
import android.os.Looper
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_order_driver.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf

class OrderDriverActivityTest : ServerCase() {

    private fun fix(lat: Double, lng: Double) {
        // The location manager shadow passes the fix to registered listeners. Idling the main
        // looper runs their callbacks before the test continues.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply { latitude = lat; longitude = lng })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Before
    fun setUp() {
        loginDemo()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        fix(24.71, 46.67)
    }

    // From the order button of "Ali the Driver" (20)
    private fun orderScreen(): OrderDriverActivity {
        val detail = launch(DriverDetailActivity::class.java, Intent(app, DriverDetailActivity::class.java).putExtra("PROVIDER_ID", 20)
                .putExtra("PROVIDER_NAME", "Ali the Driver").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance"))
        // Waits until the detail screen has loaded driver 20 before ordering.
        waitUntil { detail.driverId == 20 }
        detail.findViewById<View>(R.id.bnt_order).performClick()
        return launch(OrderDriverActivity::class.java, nextStarted()!!)
    }

    // A point button opens SelectLocationActivity for a result; its "select" answers with the current fix
    private fun point(a: OrderDriverActivity, button: View) {
        button.performClick()
        val pick = nextStarted()!!
        val select = launch(SelectLocationActivity::class.java, pick)
        select.findViewById<View>(R.id.btn_select_location).performClick()
        // The select screen's result code and intent are delivered to the order screen as the
        // answer to the pick intent.
        shadowOf(a).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    @Test
    fun ordersTripWithStartAndEndPoints() {
        val a = orderScreen()
        point(a, a.btn_start_point)
        // The second fix makes the end point differ from the start point.
        fix(24.66, 46.73)
        point(a, a.btn_end_point)
        a.et_desc.setText("Move a fridge")
        a.btn_ask.performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf(MainActivity::class.java.name, "Done"), listOf(nextStarted()!!.component!!.className, toast()))
        val r = server.requestsOf(1).last()
        // The server stores coordinates as strings: the start point is the first fix (24.71,
        // 46.67) and the end point the second (24.66, 46.73).
        assertEquals(listOf(20, "Move a fridge", "24.71", "46.67", "24.66", "46.73"), listOf(r.provider_id, r.details, r.lat, r.lng, r.end_lat, r.end_lng))
    }

    // The description is checked first, then each point in turn
    @Test
    fun missingDescriptionOrPointShowsItsMessage() {
        val a = orderScreen()
        a.btn_ask.performClick()
        assertEquals("This field is required", a.et_desc.error)
        a.et_desc.setText("Move a fridge")
        a.btn_ask.performClick()
        assertEquals("Select the start point", toast())
        point(a, a.btn_start_point)
        a.btn_ask.performClick()
        assertEquals("Select the end point", toast())
        // The count is still 8, so none of the refused attempts created a request.
        assertEquals(8, server.requestsOf(1).size)
    }

    // Both points picked on the map before any fix
    @Test
    fun ordersWithPointsPickedBeforeAnyFix() {
        // With both providers disabled there is no fix, so the points can come only from the
        // results delivered below.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach {
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, false)
        }
        val a = orderScreen()
        for ((button, lat) in listOf(a.btn_start_point to 21.5, a.btn_end_point to 21.6)) {
            button.performClick()
            // Each result is built by hand with SelectLocationActivity.RESULT_CODE and lat and lng
            // extras. The start point gets 21.5 and the end point 21.6.
            shadowOf(a).receiveResult(nextStarted()!!, SelectLocationActivity.RESULT_CODE, Intent().putExtra("lat", lat).putExtra("lng", 39.2))
        }
        a.et_desc.setText("Move a fridge")
        a.btn_ask.performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf("21.5", "21.6"), server.requestsOf(1).last().run { listOf(lat, end_lat) })
    }
}
