/*
 * Opens the demo user's own requests from the drawer's third row. Through tap(), it checks which
 * details screen each row opens on each state tab.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest.permission.*
import android.support.v7.widget.RecyclerView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import kotlinx.android.synthetic.main.activity_services.*
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Shadows.shadowOf

class ServicesActivityTest : ServerCase() {

    /**
     * Lays the list out so view holders exist, taps row i, and returns the started screen's simple
     * name, ORDER_ID and STILL_NEED. It returns null when the tap starts nothing.
     */
    private fun RecyclerView.tap(i: Int) = apply { measure(0, 0); layout(0, 0, 1080, 5000) }
            .findViewHolderForAdapterPosition(i)!!.itemView.performClick().let { nextStarted() }
            ?.run { listOf(component!!.className.substringAfterLast('.'), getIntExtra("ORDER_ID", 0), getBooleanExtra("STILL_NEED", false)) }

    // From the drawer; waiting rows open details with STILL_NEED, in-progress ones without, finished ones nothing
    @Test
    fun listsMyRequestsByStateAndOpensTheirDetails() {
        loginDemo()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val drawer = launch(MainActivity::class.java).findViewById<RecyclerView>(R.id.rv_nav)
        // Position 2 of the drawer starts ServicesActivity, and the intent it starts is launched
        // next.
        drawer.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val a = launch(ServicesActivity::class.java, nextStarted()!!)
        // The first tab holds four rows; rows 0 and 2 are a service request and a driver request.
        waitUntil { a.rv_services.adapter?.itemCount == 4 }
        assertEquals(listOf("OrderDetailActivity", 101, true), a.rv_services.tap(0))
        assertEquals(listOf("OrderDriverDetailActivity", 105, true), a.rv_services.tap(2))
        a.btn_progress.performClick()
        assertEquals(listOf("OrderDetailActivity", 103, false), a.rv_services.tap(0))
        assertEquals(listOf("OrderDriverDetailActivity", 107, false), a.rv_services.tap(1))
        a.btn_done.performClick()
        // The finished tab holds two rows, and tapping the first starts nothing.
        assertEquals(2, a.rv_services.adapter!!.itemCount)
        assertNull(a.rv_services.tap(0))
    }
}
