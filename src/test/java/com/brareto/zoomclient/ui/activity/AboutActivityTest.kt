/*
 * Opens AboutActivity from the second drawer row (position 1) as a visitor, user type 0, and waits
 * for the about text the test server returns in the default Arabic language.
 */
package com.brareto.zoomclient.ui.activity

import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test
import android.widget.TextView

class AboutActivityTest : ServerCase() {

    @Test
    fun visitorReadsAboutInDefaultArabic() {
        preference.setUserType(0)
        val text = launch(AboutActivity::class.java, drawerRow(1)).findViewById<TextView>(R.id.abt_txt)
        waitUntil { text.text.isNotEmpty() }
        assertEquals("زووم يربطك بالأسر المنتجة ومقدمي الخدمات والسائقين.", text.text.toString())
    }
}
