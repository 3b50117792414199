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

class ConditionActivityTest : ServerCase() {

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
    fun visitorReadsTermsInEnglish() {
        preference.setUserType(0)
        preference.setAppLanguage("en")
        val text = launch(ConditionActivity::class.java, fromDrawer(3)).findViewById<TextView>(R.id.tv_condition)
        waitUntil { text.text.isNotEmpty() }
        assertEquals("By using the app you accept the terms and conditions.", text.text.toString())
    }
}
