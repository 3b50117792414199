/*
 * Opens FAQActivity from drawer row 6 of the logged-in demo user with English selected. It checks
 * that the list holds the stub server's two entries and that the first row shows the expected
 * question and answer.
 */
package com.brareto.zoomclient.ui.activity

import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import android.widget.TextView

class FAQActivityTest : ServerCase() {

    @Test
    fun showsQuestionsInAppLanguage() {
        loginDemo()
        preference.setAppLanguage("en")
        val faq = launch(FAQActivity::class.java, drawerRow(6))
        val rv = faq.findViewById<RecyclerView>(R.id.rv_faq)
        // The adapter count can reach 2 before any rows exist.
        waitUntil { rv.adapter!!.itemCount == 2 }
        // Idling the main looper then lets the list lay out its rows, so position 0 has a view
        // holder.
        shadowOf(Looper.getMainLooper()).idle()
        val first = rv.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("How do I order a product?", first.findViewById<TextView>(R.id.tv_question).text.toString())
        assertEquals("Pick a shop, then a product, and add it to the cart.", first.findViewById<TextView>(R.id.tv_answer).text.toString())
    }
}
