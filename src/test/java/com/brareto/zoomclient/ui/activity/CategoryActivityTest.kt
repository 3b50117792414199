/*
 * Drives CategoryActivity the way the home tab opens it, against the stub server. Each test logs
 * in with the demo account. It then uses home, which waits for MainFragment, clicks one of its
 * buttons and launches the activity from the intent that click recorded. The tests check the
 * category list and what its rows start, the empty-list texts for both kinds, and that search
 * needs a keyword before SearchActivity is started.
 */
package com.brareto.zoomclient.ui.activity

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

class CategoryActivityTest : ServerCase() {

    // CategoryActivity as the home tab's button starts it
    private fun home(button: Int): CategoryActivity {
        val main = launch(MainActivity::class.java)
        // The buttons live in MainFragment, so clicking before it is in the container would find
        // no view.
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
        main.findViewById<View>(button).performClick()
        // Launching from the recorded intent gives the activity the extras the button set. The
        // loop then drains every other started intent, so later nextStarted calls see only what
        // the category screen starts.
        return launch(CategoryActivity::class.java, nextStarted()!!).also { while (nextStarted() != null) Unit }
    }

    @Test
    fun categoriesOfEachKindOpenTheirProviders() {
        loginDemo()
        // The type number also indexes the title list below: 0 expects the families title and 1
        // the services title.
        for ((button, type, cats) in listOf(Triple(R.id.btn_families, 0, listOf("Home food", "Handmade")),
                Triple(R.id.btn_services, 1, listOf("Maintenance", "Transport")))) {
            val a = home(button)
            assertEquals(a.getString(listOf(R.string.families, R.string.services)[type]), a.findViewById<TextView>(R.id.tv_name).text)
            val rv = a.findViewById<RecyclerView>(R.id.rv_cat)!!
            waitUntil { rv.childCount == 2 }
            assertEquals(cats, (0..1).map { rv.getChildAt(it).findViewById<TextView>(R.id.tv_cat).text })
            // Clicking the second row (index 1) must send CAT_ID 2, the kind's type and that row's
            // name. For families this is 2, 0 and "Handmade".
            rv.getChildAt(1).performClick()
            val next = nextStarted()!!
            assertEquals(SubCategoryActivity::class.java.name, next.component!!.className)
            assertEquals(listOf(2, type, cats[1]), next.extras!!.run { listOf(getInt("CAT_ID"), getInt("TYPE"), getString("CAT_NAME")) })
        }
    }

    @Test
    fun emptyCategoriesShowTheirText() {
        loginDemo()
        (StubServer::class.java.getDeclaredField("s").apply { isAccessible = true }.get(server) as State).run {
            family_categories.clear(); service_categories.clear()
        }
        for ((button, text) in listOf(R.id.btn_families to R.string.no_pod_fam_avl, R.id.btn_services to R.string.no_ser_prov_avl)) {
            val empty = home(button).findViewById<TextView>(R.id.tv_no_cat)
            waitUntil { empty.visibility == View.VISIBLE }
            assertEquals(app.getString(text), empty.text)
        }
    }

    @Test
    fun searchNeedsAKeyword() {
        loginDemo()
        val a = home(R.id.btn_families)
        val field = a.findViewById<EditText>(R.id.et_search)
        // With the field blank, the click only sets the field error and starts no activity.
        a.findViewById<View>(R.id.btn_search).performClick()
        assertEquals(app.getString(R.string.check_error), field.error)
        assertNull(nextStarted())
        field.setText("Kabsa")
        a.findViewById<View>(R.id.btn_search).performClick()
        val next = nextStarted()!!
        assertEquals(SearchActivity::class.java.name, next.component!!.className)
        assertEquals("Kabsa", next.getStringExtra("SEARCH_TEXT"))
    }
}
