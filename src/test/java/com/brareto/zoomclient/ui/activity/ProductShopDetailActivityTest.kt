/*
 * Drives the product detail screen against the stub server. It covers the price, description,
 * image slider and reviews, the heart, posting a comment, adding to the cart, and what a visitor
 * does not see. product() starts the screen with the extras a shop page passes. It then waits
 * until the shown name equals the server's own name for that ad, not the "p" sent as PRODUCT_NAME.
 * Server-side results are read back through server.ad, server.ordersOf and user().
 */
package com.brareto.zoomclient.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.*
import android.widget.*
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import org.junit.*
import org.junit.Assert.*

class ProductShopDetailActivityTest : ServerCase() {

    // With the extras ShopDetailActivity passes
    private fun product(id: Int) = launch(ProductShopDetailActivity::class.java, Intent(app, ProductShopDetailActivity::class.java).putExtra("PRODUCT_ID", id)
        .putExtra("PRODUCT_NAME", "p").putExtra("PROVIDER_ID", 1).putExtra("PROVIDER_NAME", "s").putExtra("CAT_ID", 1).putExtra("TYPE", 0)
        .putExtra("CAT_NAME", "Home food")).also { a -> waitUntil { a.text(R.id.tv_prod_name) == server.ad(id)!!.name } }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    // Reads the review texts of the rows currently laid out in the comments list, in order.
    private fun comments(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_comments)!!.run { (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tv_rat_content).text } }
    // Looked up again on each call, so the assertions see the record as it stands after the latest
    // request.
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun showsTheProductImagesAndReviews() {
        loginDemo()
        val a = product(1)
        assertEquals(listOf(a.getString(R.string.price, "45"), "Chicken kabsa for two"), listOf(a.text(R.id.tv_prod_price), a.text(R.id.tv_desc)))
        assertEquals(2, a.findViewById<ViewGroup>(R.id.imageSlider).childCount)
        waitUntil { comments(a) == listOf("Tasty") }
    }

    @Test
    fun favouriteAndComment() {
        loginDemo()
        val a = product(2)
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.ad_to_fvrt) }
        // The heart appends the ad, so [1] becomes [1, 2]; the second tap takes it out again.
        assertEquals(listOf(1, 2), user().fav_ads)
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.rmv_frm_fvrt) }
        assertEquals(listOf(1), user().fav_ads)

        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_no_cmt).visibility)
        val field = a.findViewById<EditText>(R.id.et_add_comment)
        // An empty comment gets check_error during the click itself, so this assertion needs no
        // wait.
        a.click(R.id.btn_send)
        assertEquals(a.getString(R.string.check_error), field.error)
        field.setText("Crispy")
        a.click(R.id.btn_send)
        waitUntil { comments(a) == listOf("Crispy") }
        // Once a comment is sent, the field is emptied and the no-comments text is hidden.
        assertEquals(listOf("", View.GONE), listOf(field.text.toString(), a.findViewById<View>(R.id.tv_no_cmt).visibility))
        assertEquals(listOf("Demo Client" to "Crispy"), server.ad(2)!!.reviews.map { it.name to it.comment })
    }

    @Test
    fun addToCartOnce() {
        loginDemo()
        val a = product(5)
        a.click(R.id.btn_add_to_cart)
        waitUntil { toast() == a.getString(R.string.donee) }
        // single() also fails if the status_id 0 order for provider 3 is missing or appears twice;
        // product 5 must be in it once, with amount 1.
        assertEquals(listOf(5 to 1), server.ordersOf(1).single { it.status_id == 0 && it.provider_id == 3 }.lines.map { it.ad_id to it.amount })
        a.click(R.id.btn_add_to_cart)
        // The second add is answered with the server's refusal message.
        waitUntil { toast() == "This product is already in your cart" }
    }

    @Test
    fun visitorSeesTheProductWithoutLikeCartAndComment() {
        // User type 0 without loginDemo: the reviews still load, but the four action views stay
        // GONE.
        preference.setUserType(0)
        val a = product(1)
        waitUntil { comments(a) == listOf("Tasty") }
        for (id in listOf(R.id.iv_like, R.id.btn_add_to_cart, R.id.linearLayout4, R.id.btn_send))
            assertEquals(View.GONE, a.findViewById<View>(id).visibility)
    }
}
