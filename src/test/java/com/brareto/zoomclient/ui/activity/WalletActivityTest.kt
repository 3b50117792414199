/*
 * Opens the wallet for the demo user and waits for the balance 500 to load. It then walks the
 * top-up dialog found under the tag PAID_METHOD. Choosing card only gives a toast, while bank
 * transfer starts the bank accounts screen.
 */
package com.brareto.zoomclient.ui.activity

import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.Assert.assertEquals
import org.junit.Test

class WalletActivityTest : ServerCase() {

    @Test // the balance; adding money offers bank transfer (cash and wallet hidden), card is "soon"
    fun showsTheBalanceAndTheTopUpChoices() {
        loginDemo()
        val w = launch(WalletActivity::class.java)
        waitUntil { w.findViewById<TextView>(R.id.tv_balance).text.toString() == "500" }
        w.findViewById<View>(R.id.btn_add_to_wallet).performClick()
        waitUntil { w.supportFragmentManager.findFragmentByTag("PAID_METHOD")?.view != null }
        val v = w.supportFragmentManager.findFragmentByTag("PAID_METHOD")!!.view!!
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.rad_recive, R.id.rad_wallet).map { v.findViewById<View>(it).visibility })
        v.findViewById<View>(R.id.rad_bank_visa).performClick()
        v.findViewById<View>(R.id.btn_continue).performClick()
        assertEquals("Coming soon", toast())
        v.findViewById<View>(R.id.rad_bank_transfer).performClick()
        v.findViewById<View>(R.id.btn_continue).performClick()
        val next = nextStarted()!!
        // IS_CART is read with a default of true, so the check passes only if the extra is present
        // and false.
        assertEquals(listOf(BankAccountsActivity::class.java.name, false), listOf(next.component!!.className, next.getBooleanExtra("IS_CART", true)))
    }
}
