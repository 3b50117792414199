/*
 * Tests the providers list of a sub-category: sorting through the filter menu, which detail screen
 * a row opens, hearts, the empty case, and a visitor's path from home. sub() starts the list with
 * TYPE, CAT_ID and CAT_NAME. rows() reads the laid-out rows, names() their shop names, and row()
 * picks a row by its name. Results on the server are read through server.provider and user().
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.stub.State
import com.brareto.zoomclient.stub.StubServer
import com.brareto.zoomclient.ui.fragment.MainFragment
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu

class SubCategoryActivityTest : ServerCase() {

    // SubCategoryActivity as a category tap in CategoryActivity starts it
    private fun sub(type: Int, catId: Int, name: String) = launch(SubCategoryActivity::class.java,
        Intent(app, SubCategoryActivity::class.java).putExtra("TYPE", type).putExtra("CAT_ID", catId).putExtra("CAT_NAME", name))

    private fun rows(a: SubCategoryActivity) = a.findViewById<RecyclerView>(R.id.rv_sub_cat)!!.run { (0 until childCount).map { getChildAt(it) } }
    private fun names(a: SubCategoryActivity) = rows(a).map { it.findViewById<TextView>(R.id.tv_shop_name).text }
    /**
     * indexOf gives -1 for a name that is not shown, and the list lookup then throws, which fails
     * the test.
     */
    private fun row(a: SubCategoryActivity, name: String) = rows(a)[names(a).indexOf(name)]
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun providersSortedByTheFilterMenu() {
        loginDemo()
        val a = sub(0, 1, "Home food")
        waitUntil { names(a) == listOf("Umm Ahmad Kitchen", "Date Palace", "Sweet Corner") }
        // Each pair is a menu item and the order the list must take after it is chosen.
        for ((item, order) in listOf(R.id.sort_newest to listOf("Sweet Corner", "Date Palace", "Umm Ahmad Kitchen"),
                R.id.sort_top_rated to listOf("Date Palace", "Umm Ahmad Kitchen", "Sweet Corner"),
                R.id.sort_nearest to listOf("Umm Ahmad Kitchen", "Date Palace", "Sweet Corner"))) {
            a.findViewById<View>(R.id.iv_filter).performClick()
            // This is the popup the filter tap opened; its click listener is called with the
            // chosen item, as a tap on that item would do.
            val menu = ShadowPopupMenu.getLatestPopupMenu()
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(item))
            waitUntil { names(a) == order }
        }
        row(a, "Date Palace").performClick()
        val next = nextStarted()!!
        assertEquals(ShopDetailActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(3, "Date Palace", 1, 0, "Home food"), next.extras!!.run {
            listOf(getInt("PROVIDER_ID"), getString("PROVIDER_NAME"), getInt("CAT_ID"), getInt("TYPE", -1), getString("CAT_NAME")) })
        // Opening a shop also finishes the list screen.
        assertTrue(a.isFinishing)
    }

    @Test
    fun servicesOpenTheServiceOrTheDriverScreen() {
        loginDemo()
        val a = sub(1, 1, "Maintenance")
        waitUntil { names(a) == listOf("Ali the Driver", "Fast Plumbing", "Cool AC Repair") }
        // In Maintenance, a driver row opens DriverDetailActivity and a service row opens
        // ServiceDetailActivity. The provider id in the intent must point at the row's name.
        for ((name, screen) in listOf("Ali the Driver" to DriverDetailActivity::class.java, "Cool AC Repair" to ServiceDetailActivity::class.java)) {
            row(a, name).performClick()
            val next = nextStarted()!!
            assertEquals(screen.name, next.component!!.className)
            assertEquals(name, server.provider(next.getIntExtra("PROVIDER_ID", 0))!!.name)
        }
    }

    @Test
    fun favouriteAndUnfavouriteFromTheList() {
        loginDemo()
        val a = sub(0, 1, "Home food")
        waitUntil { rows(a).size == 3 }
        row(a, "Sweet Corner").findViewById<View>(R.id.iv_like).performClick()
        waitUntil { toast() == app.getString(R.string.ad_to_fvrt) }
        // Sweet Corner is appended: [1, 10] becomes [1, 10, 2].
        assertEquals(listOf(1, 10, 2), user().fav_providers)
        row(a, "Umm Ahmad Kitchen").findViewById<View>(R.id.iv_like).performClick()
        waitUntil { toast() == app.getString(R.string.rmv_frm_fvrt) }
        // Umm Ahmad Kitchen was already a favourite, so its heart removes 1.
        assertEquals(listOf(10, 2), user().fav_providers)
    }

    @Test
    fun emptyListShowsItsText() {
        loginDemo()
        (StubServer::class.java.getDeclaredField("s").apply { isAccessible = true }.get(server) as State).providers.removeIf { it.id == 4 }
        // With provider 4 taken out of the stub server's private state just above, category 2
        // (Handmade) has no providers to list.
        val a = sub(0, 2, "Handmade")
        waitUntil { a.findViewById<View>(R.id.tv_no_cats).visibility == View.VISIBLE }
    }

    // A visitor comes from home too, without the bottom bar, the filter menu and the hearts
    @Test
    fun visitorBrowsesWithoutFilterAndHearts() {
        preference.setUserType(0)
        val main = launch(MainActivity::class.java)
        // The visitor starts from MainFragment in the container, and the bottom bar space is
        // hidden.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
        assertEquals(View.GONE, main.findViewById<View>(R.id.space).visibility)
        main.findViewById<View>(R.id.btn_services).performClick()
        val cats = launch(CategoryActivity::class.java, nextStarted()!!).findViewById<RecyclerView>(R.id.rv_cat)!!
        // There are two categories; the intent started by the first one is launched as the
        // sub-category list.
        waitUntil { cats.childCount == 2 }
        cats.getChildAt(0).performClick()
        val a = launch(SubCategoryActivity::class.java, nextStarted()!!)
        waitUntil { rows(a).size == 3 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.iv_filter).visibility)
        // Every row hides its heart, as the filter icon is hidden above.
        assertTrue(rows(a).all { it.findViewById<View>(R.id.iv_like).visibility == View.GONE })
    }
}
