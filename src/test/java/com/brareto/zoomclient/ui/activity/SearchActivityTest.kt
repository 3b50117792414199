/*
 * Searches by keyword against the stub server. It checks that the single result opens the detail
 * screen for its kind of provider, and that an empty result shows its text.
 */
package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.*
import org.junit.Assert.*

class SearchActivityTest : ServerCase() {

    // SearchActivity as the search button of CategoryActivity / SubCategoryActivity starts it
    private fun search(keyword: String) = launch(SearchActivity::class.java, Intent(app, SearchActivity::class.java).putExtra("SEARCH_TEXT", keyword))

    @Test
    fun resultsRouteByRole() {
        // Each keyword matches exactly one provider: a shop, then a service, then a driver.
        for ((keyword, id, screen) in listOf(Triple("Kabsa", 1, ShopDetailActivity::class.java),
                Triple("plumbing", 10, ServiceDetailActivity::class.java), Triple("Ali", 20, DriverDetailActivity::class.java))) {
            val rv = search(keyword).findViewById<RecyclerView>(R.id.rv_search)!!
            waitUntil { rv.childCount == 1 }
            val name = server.provider(id)!!.name
            assertEquals(name, rv.getChildAt(0).findViewById<TextView>(R.id.tv_shop_name).text)
            rv.getChildAt(0).performClick()
            val next = nextStarted()!!
            assertEquals(screen.name, next.component!!.className)
            // Every result is started with TYPE 10, whichever screen it opens.
            assertEquals(listOf(id, name, 10), next.extras!!.run { listOf(getInt("PROVIDER_ID"), getString("PROVIDER_NAME"), getInt("TYPE")) })
        }
    }

    @Test
    fun noResultShowsItsText() {
        val empty = search("nothing like this").findViewById<View>(R.id.tv_no_result)
        waitUntil { empty.visibility == View.VISIBLE }
    }
}
