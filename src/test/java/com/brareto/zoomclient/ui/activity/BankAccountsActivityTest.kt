/*
 * Drives BankAccountsActivity with the extras PaidDialog passes and checks what the test server
 * records. The helpers chain together. open logs in the demo user once and launches the screen
 * into accounts. transfer taps continue and returns the BANK_TRANSFER fragment's view. pickReceipt
 * answers the receipt picker with a PNG path, and save fills the form and submits it. accounts is
 * set only by open, so the other helpers need open to have run first.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.data.model.LatLngModel
import com.fxn.pix.Pix
import dmax.dialog.SpotsDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

// The receipt is shown by ImageView.setImageURI, which legacy graphics cannot decode on SDK 35
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class BankAccountsActivityTest : ServerCase() {
    private lateinit var accounts: BankAccountsActivity

    // The screen with the extras PaidDialog gives it (IS_CART true for an order, false for a wallet top-up)
    private fun open(extras: Intent): BankAccountsActivity {
        // Within one test the screen may open twice, as failedTransferIsTold does, and the stored
        // login carries over.
        if (!preference.isUserLogged()) loginDemo()
        accounts = launch(BankAccountsActivity::class.java, extras.setClass(app, BankAccountsActivity::class.java))
        return accounts
    }

    // "continue": the BankTransfer dialog's view
    private fun transfer(extras: Intent): View {
        open(extras).findViewById<View>(R.id.btn_continue).performClick()
        // The fragment's view exists only after the main looper runs, which waitUntil does.
        waitUntil { accounts.supportFragmentManager.findFragmentByTag("BANK_TRANSFER")?.view != null }
        return accounts.supportFragmentManager.findFragmentByTag("BANK_TRANSFER")!!.view!!
    }

    // Taps the receipt (permissions granted); Pix returns a real 1x1 PNG
    private fun View.pickReceipt() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        findViewById<View>(R.id.iv_transfer).performClick()
        val png = File(app.cacheDir, "receipt.png").apply {
            writeBytes(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0))
        }
        // nextStarted is the picker Intent that the tap started. Answering it with RESULT_OK and
        // the file path in Pix.IMAGE_RESULTS acts as the user picking that image.
        shadowOf(accounts).receiveResult(nextStarted()!!, Activity.RESULT_OK, Intent().putStringArrayListExtra(Pix.IMAGE_RESULTS, arrayListOf(png.path)))
    }

    // owner, bank, account[, amount], then save
    private fun View.save(vararg texts: String) {
        // zip stops at the shorter list, so three texts leave et_price as it is, which the order
        // case needs.
        listOf(R.id.et_own_name, R.id.et_bank_name, R.id.et_account_num, R.id.et_price).zip(texts).forEach { (id, t) -> findViewById<EditText>(id).setText(t) }
        findViewById<View>(R.id.btn_save).performClick()
    }

    private fun mainStarted() = waitUntil { nextStarted()?.component?.className == MainActivity::class.java.name }

    @Test
    fun listsTheBankAccounts() {
        val rv = open(Intent().putExtra("IS_CART", false)).findViewById<RecyclerView>(R.id.rv_bank_accounts)
        waitUntil { rv.adapter!!.itemCount == 2 }
        // Measuring and laying out the RecyclerView creates its row views; before that,
        // getChildAt(0) has nothing to return.
        rv.measure(0, 0)
        rv.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Al Rajhi Bank", "SA0380000000608010167519", "SA03 8000 0000 6080 1016 7519"),
            listOf(R.id.tv_bank_name, R.id.tv_account_number, R.id.tv_iban_number).map { rv.getChildAt(0).findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun bankTransferPaysTheOrder() {
        val v = transfer(Intent().putExtra("IS_CART", true).putExtra("Location", "Olaya  Riyadh")
            .putExtra("LatLng", LatLngModel(24.8, 46.7)).putExtra("ORDER_ID", 1))
        // For an order the amount field is hidden, so save gets only three texts.
        assertEquals(View.GONE, v.findViewById<View>(R.id.et_price).visibility)
        v.pickReceipt()
        v.save("Demo Client", "Al Rajhi", "SA123")
        // The test waits for order 1 to reach status 1. The record must then carry pay_id 3, the
        // form's texts, the Location extra unchanged, lat as text and a non-empty invoice.
        waitUntil { server.ordersOf(1).first { it.id == 1 }.status_id == 1 }
        val o = server.ordersOf(1).first { it.id == 1 }
        assertEquals(listOf(3, "Demo Client", "Al Rajhi", "SA123", "Olaya  Riyadh", "24.8", true),
            listOf(o.pay_id, o.owner_name, o.bank_name, o.account_id, o.location, o.lat, o.invoice.isNotEmpty()))
        mainStarted()
    }

    @Test // the wallet top-up, and the balance the stand-in then reports
    fun bankTransferChargesTheWallet() {
        val v = transfer(Intent().putExtra("IS_CART", false))
        v.pickReceipt()
        v.save("Demo Client", "Al Rajhi", "SA123", "100")
        // The demo user starts with 500, as the wallet payment test also assumes, so a 100 top-up
        // gives 600.
        waitUntil { server.findUser("0500000000")!!.balance == 600.0 }
        mainStarted()
        val wallet = launch(WalletActivity::class.java)
        waitUntil { wallet.findViewById<TextView>(R.id.tv_balance).text.toString() == "600" }
    }

    @Test // a missing receipt or field is refused
    fun missingReceiptOrFieldIsRefused() {
        val v = transfer(Intent().putExtra("IS_CART", false))
        // Every field is filled but no receipt was picked.
        v.save("Demo Client", "Al Rajhi", "SA123", "100")
        assertEquals("Upload the transfer image", toast())
        v.pickReceipt()
        v.save("Demo Client", "", "SA123", "100")
        assertEquals("This field is required", v.findViewById<EditText>(R.id.et_bank_name).error?.toString())
        // Each save sets all four texts again, so only et_price is empty here.
        v.save("Demo Client", "Al Rajhi", "SA123", "")
        assertEquals("This field is required", v.findViewById<EditText>(R.id.et_price).error?.toString())
    }

    @Test // a failed transfer is told: the order's payment (sent under the loading dialog), then the wallet top-up
    fun failedTransferIsTold() {
        val order = transfer(Intent().putExtra("IS_CART", true).putExtra("Location", "Olaya  Riyadh")
            .putExtra("LatLng", LatLngModel(24.8, 46.7)).putExtra("ORDER_ID", 1))
        order.pickReceipt()
        server.stop()
        order.save("Demo Client", "Al Rajhi", "SA123")
        // Checked right after the tap, before the looper has delivered the failure, so the loading
        // dialog is still up.
        assertTrue(ShadowDialog.getLatestDialog().let { it is SpotsDialog && it.isShowing })
        waitUntil { toast() == "Check your internet connection" }
        // Cleared so the wallet wait cannot match the order's toast.
        ShadowToast.reset()
        val wallet = transfer(Intent().putExtra("IS_CART", false))
        wallet.pickReceipt()
        wallet.save("Demo Client", "Al Rajhi", "SA123", "100")
        waitUntil { toast() == "Check your internet connection" }
    }
}
