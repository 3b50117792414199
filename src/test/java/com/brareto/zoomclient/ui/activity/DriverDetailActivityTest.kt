/*
 * Exercises DriverDetailActivity for stub provider 20, launched with the extras the sub-category
 * screen passes for "Maintenance". driver returns only once the provider's name has loaded, so
 * later reads see server data. user and server.provider let each action on the screen be checked
 * against server state. A logged-in user sees the details and one review and can order, favourite,
 * rate and comment; a visitor has those controls hidden and a rate tap changes nothing.
 */
package com.brareto.zoomclient.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.*
import org.junit.Assert.*

class DriverDetailActivityTest : ServerCase() {

    // Ali the Driver, with the extras SubCategoryActivity ("Maintenance") passes
    private fun driver() = launch(DriverDetailActivity::class.java, Intent(app, DriverDetailActivity::class.java).putExtra("PROVIDER_ID", 20)
        .putExtra("PROVIDER_NAME", "p").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance"))
        .also { a -> waitUntil { a.text(R.id.tv_provider_name) == "Ali the Driver" } }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    // Reads the review text of each row currently attached to the comments list, in display order.
    private fun comments(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_comments)!!.run { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_rat_content).text } }
    // The demo account's record on the server, found by its phone number.
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun showsTheDriverAndOrdersATrip() {
        loginDemo()
        val a = driver()
        // The rating line is formatted with 0 because no one has rated this driver yet.
        assertEquals(listOf("Pickup truck, small moves", a.getString(R.string.work_time, "07:00", "19:00"), a.getString(R.string.rating, 0)),
            listOf(R.id.tv_desc, R.id.tv_work_time, R.id.tv_rate).map { a.text(it) })
        waitUntil { comments(a) == listOf("On time") }
        a.click(R.id.bnt_order)
        val next = nextStarted()!!
        assertEquals(OrderDriverActivity::class.java.name, next.component!!.className)
        // The order screen gets the driver's id under DRIVER_ID.
        assertEquals(20, next.getIntExtra("DRIVER_ID", 0))
    }

    @Test
    fun favouriteRateAndComment() {
        loginDemo()
        val a = driver()
        a.click(R.id.iv_like)
        waitUntil { a.isFavorite == 1 }
        // Liking appends 20 after the demo user's existing favourites 1 and 10. The second tap
        // removes it again.
        assertEquals(listOf(1, 10, 20), user().fav_providers)
        a.click(R.id.iv_like)
        waitUntil { a.isFavorite == 0 }
        assertEquals(listOf(1, 10), user().fav_providers)
        a.click(R.id.iv_rate)
        // One rating raises the shown count from 0 to 1 and records user id 1 as a rater.
        waitUntil { a.text(R.id.tv_rate) == a.getString(R.string.rating, 1) }
        assertEquals(listOf(1), server.provider(20)!!.rated_by)

        a.findViewById<EditText>(R.id.et_add_comment).setText("Safe driver")
        a.click(R.id.btn_send)
        // The new comment appears after the existing review and is also stored last on the server.
        waitUntil { comments(a) == listOf("On time", "Safe driver") }
        assertEquals("Safe driver", server.provider(20)!!.reviews.last().comment)
    }

    @Test
    fun visitorSeesTheDriverWithoutLikeRateOrderAndComment() {
        preference.setUserType(0)
        val a = driver()
        for (id in listOf(R.id.iv_like, R.id.bnt_order, R.id.linearLayout4, R.id.btn_send))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
        a.click(R.id.iv_rate)
        // A fixed pause lets any request the tap might send reach the server before the rater list
        // is checked.
        Thread.sleep(200)
        assertEquals(emptyList<Int>(), server.provider(20)!!.rated_by)
    }
}
