/*
 * Exercises the service provider detail screen: the shown data and reviews, ordering, the heart,
 * rating, comments, a visitor's view, and closing the screen before the server answers. service()
 * starts the screen with the extras a Maintenance list passes. It then waits until the provider
 * name matches the server's record. Results are read back from server.provider and user().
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.os.Looper

class ServiceDetailActivityTest : ServerCase() {

    // With the extras SubCategoryActivity ("Maintenance") passes
    private fun service(id: Int) = launch(ServiceDetailActivity::class.java, Intent(app, ServiceDetailActivity::class.java).putExtra("PROVIDER_ID", id)
        .putExtra("PROVIDER_NAME", "p").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance"))
        .also { a -> waitUntil { a.text(R.id.tv_provider_name) == server.provider(id)!!.name } }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun comments(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_comments)!!.run { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_rat_content).text } }
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun showsTheProviderAndOrdersTheService() {
        loginDemo()
        val a = service(10)
        // Across these tests, the number given to R.string.rating equals the size of rated_by;
        // provider 10 has [2] and shows 1.
        assertEquals(listOf("0555555510", "Leaks and pipes, 24/7", a.getString(R.string.rating, 1)), listOf(R.id.tv_phone, R.id.tv_desc, R.id.tv_rate).map { a.text(it) })
        waitUntil { comments(a) == listOf("Quick and clean work") }
        a.click(R.id.bnt_order)
        val next = nextStarted()!!
        assertEquals(OrderServiceActivity::class.java.name, next.component!!.className)
        // The order button passes the provider id on as SERVICE_ID.
        assertEquals(10, next.getIntExtra("SERVICE_ID", 0))
    }

    @Test
    fun favouriteRateAndComment() {
        loginDemo()
        val a = service(11)
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.ad_to_fvrt) }
        // A new favourite goes at the end: [1, 10] becomes [1, 10, 11], and the second tap takes
        // it out again.
        assertEquals(listOf(1, 10, 11), user().fav_providers)
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.rmv_frm_fvrt) }
        assertEquals(listOf(1, 10), user().fav_providers)
        a.click(R.id.iv_rate)
        // After rating, the shown count is 3, matching the three entries of rated_by, which now
        // ends with 1.
        waitUntil { a.text(R.id.tv_rate) == a.getString(R.string.rating, 3) }
        assertEquals(listOf(2, 3, 1), server.provider(11)!!.rated_by)

        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_no_comment).visibility)
        a.findViewById<EditText>(R.id.et_add_comment).setText("Cold again")
        a.click(R.id.btn_send)
        waitUntil { comments(a) == listOf("Cold again") }
        assertEquals(listOf("Demo Client" to "Cold again"), server.provider(11)!!.reviews.map { it.name to it.comment })
    }

    @Test
    fun visitorSeesTheProviderWithoutLikeRateOrderAndComment() {
        preference.setUserType(0)
        val a = service(10)
        for (id in listOf(R.id.iv_like, R.id.bnt_order, R.id.linearLayout4, R.id.btn_send))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
        a.click(R.id.iv_rate)
        // Gives any stray rate request time to reach the server; rated_by must still be [2].
        Thread.sleep(200)
        assertEquals(listOf(2), server.provider(10)!!.rated_by)
    }

    // Left before the detail answers: the answer no longer reaches the closed screen
    @Test
    fun leavingDropsTheRequestsInFlight() {
        loginDemo()
        lateinit var a: ServiceDetailActivity
        // The screen is built, set up and destroyed inside beforeAnswers, so the detail request is
        // still unanswered when the screen goes away.
        beforeAnswers {
            a = Robolectric.buildActivity(ServiceDetailActivity::class.java, Intent(app, ServiceDetailActivity::class.java).putExtra("PROVIDER_ID", 10)
                .putExtra("PROVIDER_NAME", "p").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance")).setup().destroy().get()
        }
        // Runs whatever the answer posted to the main looper; the destroyed screen must not show
        // the provider name from it.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotEquals("Fast Plumbing", a.text(R.id.tv_provider_name))
    }
}
