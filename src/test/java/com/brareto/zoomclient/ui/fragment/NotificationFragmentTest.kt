/*
 * Tests the notifications list of MainActivity for the demo user, with both location permissions
 * granted before launch. It checks the five notifications and their texts, which screen each one
 * opens, and deleting them one by one or two at once.
 */
package com.brareto.zoomclient.ui.fragment

import android.Manifest.permission.*
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.activity.MainActivity
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Shadows.shadowOf

class NotificationFragmentTest : ServerCase() {

    private fun main(intent: Intent = Intent(app, MainActivity::class.java)): MainActivity {
        loginDemo()
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        return launch(MainActivity::class.java, intent)
    }

    // The demo user's 5 notifications, newest first
    private fun list(main: MainActivity = main(Intent(app, MainActivity::class.java).putExtra("MAIN_NOTIFICATION", true))): RecyclerView {
        var rv: RecyclerView? = null
        // The recycler is looked up inside the loop because it may not exist until the tab is
        // shown. The wait ends when it holds five items.
        waitUntil { rv = main.findViewById(R.id.rv_notification); rv?.adapter?.itemCount == 5 }
        return rv!!
    }

    /**
     * Lays out a 1080 by 5000 area before each lookup so the holder for position i is bound. The
     * !! fails the test if it is not.
     */
    private fun RecyclerView.row(i: Int) = apply { measure(0, 0); layout(0, 0, 1080, 5000) }.findViewHolderForAdapterPosition(i)!!.itemView

    /**
     * Taps row i and reduces the started intent to the simple class name, ORDER_ID and PROV_TYPE,
     * each 0 when missing. It gives null when nothing was started.
     */
    private fun RecyclerView.open(i: Int) = row(i).performClick().let { nextStarted() }
            ?.run { listOf(component!!.className.substringAfterLast('.'), getIntExtra("ORDER_ID", 0), getIntExtra("PROV_TYPE", 0)) }

    @Test
    fun listsNotifications() {
        val rv = list()
        assertEquals("Welcome to Zoom", rv.row(0).findViewById<TextView>(R.id.tv_notify).text)
        assertEquals("Cool AC Repair sent a price offer for your request", rv.row(4).findViewById<TextView>(R.id.tv_notify).text)
    }

    // Statuses 5, 11 open PriceOfferActivity, 3, 15 OrderStateActivity, others nothing
    @Test
    fun opensTheNotifiedOrderByStatus() {
        val rv = list()
        assertEquals(listOf("PriceOfferActivity", 102, 5), rv.open(4))
        assertEquals(listOf("PriceOfferActivity", 106, 11), rv.open(3))
        assertEquals(listOf("OrderStateActivity", 4, 3), rv.open(2))
        assertEquals(listOf("OrderStateActivity", 5, 15), rv.open(1))
        // Row 0, the welcome notice, has no order, so tapping it starts nothing.
        assertNull(rv.open(0))
    }

    // From the bottom bar; the empty text shows once none is left
    @Test
    fun deletesNotificationsUntilNoneIsLeft() {
        val main = main()
        (main.findViewById<View>(R.id.space) as ViewGroup).getChildAt(0).performClick()
        val rv = list(main)
        // Always deletes row 0. After each delete, both the list and the server's notifications
        // for user 1 must hold the count left, from 4 down to 0.
        for (left in 4 downTo 0) {
            rv.row(0).findViewById<View>(R.id.iv_close).performClick()
            waitUntil { rv.adapter!!.itemCount == left }
            assertEquals(left, server.notificationsOf(1).size)
        }
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(main.findViewById<View>(R.id.tv_no_notification).visibility, rv.visibility))
    }

    // Two deleted before the first answer: each answer drops its own row
    @Test
    fun quickDeletesDropTheirOwnRows() {
        val rv = list()
        // Keeps the third row's text, which must be first once rows 0 and 1 are gone.
        val third = rv.row(2).findViewById<TextView>(R.id.tv_notify).text.toString()
        beforeAnswers { listOf(rv.row(0), rv.row(1)).forEach { it.findViewById<View>(R.id.iv_close).performClick() } }
        waitUntil { rv.adapter!!.itemCount == 3 }
        assertEquals(third, rv.row(0).findViewById<TextView>(R.id.tv_notify).text.toString())
    }
}
