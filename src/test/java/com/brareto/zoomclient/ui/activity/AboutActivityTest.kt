package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

class AboutActivityTest : ServerCase() {

    // Opens MainActivity (with the PicassoProvider Android starts with the process) and taps drawer row [row]
    private fun fromDrawer(row: Int): Intent {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.brareto.zoomclient.com.squareup.picasso")
        val rv = launch(MainActivity::class.java).findViewById<RecyclerView>(R.id.rv_nav)
        rv.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return nextStarted()!!
    }

    @Test
    fun visitorReadsAboutInDefaultArabic() {
        preference.setUserType(0)
        val text = launch(AboutActivity::class.java, fromDrawer(1)).findViewById<TextView>(R.id.abt_txt)
        waitUntil { text.text.isNotEmpty() }
        assertEquals("زووم يربطك بالأسر المنتجة ومقدمي الخدمات والسائقين.", text.text.toString())
    }
}
