package com.brareto.zoomclient.ui.activity

import android.content.Intent
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.*
import org.junit.*

class LocationActivityTest : ServerCase() {

    // Opened as the order-state dialogs open it; without Play services the map never gets ready
    @Test
    fun opensWithTitleWithoutPlayServices() {
        val a = launch(LocationActivity::class.java, Intent(app, LocationActivity::class.java)
                .putExtra("TITLE", "Courier").putExtra("LAT", 24.7).putExtra("LNG", 46.6))
        // Title and coordinates come only from the extras, since the map callback never runs here.
        assertEquals(listOf("Courier", 24.7, 46.6), listOf(a.findViewById<TextView>(R.id.tv_name).text, a.lat, a.lng))
    }
}
