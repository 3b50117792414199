package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.ui.fragment.*
import com.squareup.picasso.PicassoProvider
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Robolectric

class MainActivityTest : ServerCase() {

    @Before // Robolectric does not start the manifest's providers
    fun picasso() { Robolectric.setupContentProvider(PicassoProvider::class.java, "${app.packageName}.com.squareup.picasso") }

    private fun tab(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.container)

    @Test
    fun bottomBarSwitchesTabs() {
        loginDemo()
        val main = launch(MainActivity::class.java)
        waitUntil { tab(main) is MainFragment }
        // the bar: notifications, cart, centre (home), favourites, profile
        val bar = main.findViewById<ViewGroup>(R.id.space)
        for ((i, page) in listOf(0 to NotificationFragment::class, 1 to CartFragment::class, 3 to FavoriteFragment::class,
                4 to ProfileFragment::class, 2 to MainFragment::class)) {
            bar.getChildAt(i).performClick()
            waitUntil { page.isInstance(tab(main)) }
        }
        assertEquals(main.getString(R.string.main), main.findViewById<TextView>(R.id.tv_name).text)
    }

    @Test
    fun extrasOpenTheNamedTab() {
        loginDemo()
        for ((extra, page) in listOf("MAIN_NOTIFICATION" to NotificationFragment::class, "MAIN_CART" to CartFragment::class,
                "MAIN_FAV" to FavoriteFragment::class, "MAIN_PROFILE" to ProfileFragment::class)) {
            val main = launch(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra(extra, true))
            waitUntil { page.isInstance(tab(main)) }
        }
    }
}
