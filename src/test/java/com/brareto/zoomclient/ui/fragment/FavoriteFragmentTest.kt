package com.brareto.zoomclient.ui.fragment

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.ui.activity.*
import org.junit.*
import org.junit.Assert.*

class FavoriteFragmentTest : ServerCase() {

    private fun favourites() = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("MAIN_FAV", true))
    // Rows are the recycler's current child views, not adapter items, so only rows already laid
    // out are counted.
    private fun rows(m: MainActivity) = m.findViewById<RecyclerView>(R.id.rv_favorites)!!.run { (0 until childCount).map { getChildAt(it) } }
    // Collects the text of the given view id in every laid-out row. Comparing the result as a list
    // checks both order and count.
    private fun names(m: MainActivity, id: Int) = rows(m).map { it.findViewById<TextView>(id).text }
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun showsWhatWasFavouritedAndOpensIt() {
        loginDemo()
        // Favourites a driver from its detail screen first. The favourites list then holds a third
        // provider beside the two the demo user starts with.
        val driver = launch(DriverDetailActivity::class.java, Intent(app, DriverDetailActivity::class.java).putExtra("PROVIDER_ID", 20)
            .putExtra("PROVIDER_NAME", "Ali the Driver").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance"))
        // The like tap waits for driverId to be set from the loaded details. isFavorite turning 1
        // shows that the favourite was recorded.
        waitUntil { driver.driverId == 20 }
        driver.findViewById<View>(R.id.iv_like).performClick()
        waitUntil { driver.isFavorite == 1 }

        val m = favourites()
        waitUntil { names(m, R.id.tv_shop_name) == listOf("Umm Ahmad Kitchen", "Fast Plumbing", "Ali the Driver") }
        // Each provider row opens the screen for its kind. The expected PROVIDER_ID is taken from
        // listOf(1, 10, 20) at the same index, and TYPE from the pair. For example, row 1 opens
        // ServiceDetailActivity with id 10 and type 10.
        listOf(ShopDetailActivity::class.java to 9, ServiceDetailActivity::class.java to 10, DriverDetailActivity::class.java to 9).forEachIndexed { i, (screen, type) ->
            rows(m)[i].performClick()
            val next = nextStarted()!!
            assertEquals(screen.name, next.component!!.className)
            assertEquals(listOf(listOf(1, 10, 20)[i], type), next.extras!!.run { listOf(getInt("PROVIDER_ID"), getInt("TYPE")) })
        }
        // btn_products switches the same list to favourited products, whose rows carry
        // tv_prod_name instead.
        m.findViewById<View>(R.id.btn_products).performClick()
        waitUntil { names(m, R.id.tv_prod_name) == listOf("Kabsa") }
        rows(m)[0].performClick()
        val next = nextStarted()!!
        assertEquals(ProductShopDetailActivity::class.java.name, next.component!!.className)
        assertEquals(listOf(1, 9), next.extras!!.run { listOf(getInt("PRODUCT_ID"), getInt("TYPE")) })
    }

    @Test
    fun removingTheLastShowsTheEmptyText() {
        loginDemo()
        val m = favourites()
        // The demo user starts with two provider favourites. Removing the second leaves only
        // provider id 1 on the server.
        waitUntil { rows(m).size == 2 }
        rows(m)[1].findViewById<View>(R.id.iv_like).performClick()
        waitUntil { names(m, R.id.tv_shop_name) == listOf("Umm Ahmad Kitchen") }
        assertEquals(listOf(1), user().fav_providers)
        m.findViewById<View>(R.id.btn_products).performClick()
        waitUntil { rows(m).size == 1 }
        rows(m)[0].findViewById<View>(R.id.iv_like).performClick()
        waitUntil { m.findViewById<View>(R.id.tv_no_fav).visibility == View.VISIBLE }
        // Once the last product is gone, the server's fav_ads is empty and the list is hidden
        // while tv_no_fav shows.
        assertEquals(listOf(emptyList<Int>(), View.GONE), listOf(user().fav_ads, m.findViewById<View>(R.id.rv_favorites).visibility))
    }

    private fun removeAtOnce(rows: List<View>) = beforeAnswers { rows.forEach { it.findViewById<View>(R.id.iv_like).performClick() } }

    // Two removals tapped before the first answer: each answer drops its own row
    @Test
    fun quickRemovalsDropTheirOwnRows() {
        loginDemo()
        // Adds products 2 and 3 to the demo user's favourites through the API. Together with the
        // one already there, the products tab holds three.
        listOf(2, 3).forEach { ApiModule.provideApi().addFamProductToFavorite(1, it).blockingFirst() }
        val m = favourites()
        waitUntil { rows(m).size == 2 }
        removeAtOnce(rows(m))
        waitUntil { m.findViewById<View>(R.id.tv_no_fav).visibility == View.VISIBLE }
        m.findViewById<View>(R.id.btn_products).performClick()
        waitUntil { rows(m).size == 3 }
        // Removing the first two of the three must leave only product 3 on the server and only its
        // row, named Kunafa, on screen.
        removeAtOnce(rows(m).take(2))
        waitUntil { user().fav_ads == listOf(3) }
        waitUntil { names(m, R.id.tv_prod_name) == listOf("Kunafa") }
    }

    // The favourites could not be loaded: the failure is told and the tabs show the empty text
    @Test
    fun failedLoadLeavesTheTabsEmpty() {
        loginDemo()
        // Stopping the server before launch makes the load fail, and the screen reports this with
        // the connection toast.
        server.stop()
        val m = favourites()
        waitUntil { toast() == "Check your internet connection" }
        m.findViewById<View>(R.id.btn_products).performClick()
        assertEquals(View.VISIBLE, m.findViewById<View>(R.id.tv_no_fav).visibility)
    }
}
