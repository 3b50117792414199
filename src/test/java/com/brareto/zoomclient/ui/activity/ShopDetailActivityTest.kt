/*
 * Drives the shop detail screen: the shop's data, its product list and the product screen it
 * opens, the shop and product hearts, rating, and what a visitor sees. shop() starts the screen
 * with the extras a Home food list passes and waits until the shop name is shown. products()
 * returns the laid-out product rows in order and is read again after each wait.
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

class ShopDetailActivityTest : ServerCase() {

    // With the extras SubCategoryActivity ("Home food") passes
    private fun shop(id: Int, name: String) = launch(ShopDetailActivity::class.java, Intent(app, ShopDetailActivity::class.java).putExtra("PROVIDER_ID", id)
        .putExtra("PROVIDER_NAME", name).putExtra("CAT_ID", 1).putExtra("TYPE", 0).putExtra("CAT_NAME", "Home food"))
        .also { a -> waitUntil { a.text(R.id.tv_shop_name) == name } }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun products(a: Activity) = a.findViewById<RecyclerView>(R.id.rv_products)!!.run { (0 until childCount).map { getChildAt(it) } }
    private fun user() = server.findUser("0500000000")!!

    @Test
    fun showsTheShopAndItsProducts() {
        loginDemo()
        val a = shop(1, "Umm Ahmad Kitchen")
        // The count shows 1 here; once the demo user rates in the next test, it shows 2 with
        // rated_by [2, 1].
        assertEquals(listOf("0511111111", "Home cooked Saudi dishes", a.getString(R.string.rating, 1)), listOf(R.id.tv_phone, R.id.tv_desc, R.id.tv_rate).map { a.text(it) })
        waitUntil { products(a).size == 2 }
        assertEquals(listOf("Kabsa", "Sambosa box"), products(a).map { it.findViewById<TextView>(R.id.tv_prod_name).text })
        assertEquals(a.getString(R.string.price, "45"), products(a)[0].findViewById<TextView>(R.id.tv_prod_salary).text)
        products(a)[0].performClick()
        val next = nextStarted()!!
        assertEquals(ProductShopDetailActivity::class.java.name, next.component!!.className)
        // TYPE is read with -1 as the default, so a missing extra cannot pass as 0.
        assertEquals(listOf(1, "Kabsa", 1, "Umm Ahmad Kitchen", 1, 0, "Home food"), next.extras!!.run { listOf(getInt("PRODUCT_ID"),
            getString("PRODUCT_NAME"), getInt("PROVIDER_ID"), getString("PROVIDER_NAME"), getInt("CAT_ID"), getInt("TYPE", -1), getString("CAT_NAME")) })
    }

    @Test
    fun favouriteRateAndFavouriteAProduct() {
        loginDemo()
        val a = shop(1, "Umm Ahmad Kitchen")
        // Shop 1 starts out as a favourite, so the first tap removes it.
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.rmv_frm_fvrt) }
        assertEquals(listOf(10), user().fav_providers)
        a.click(R.id.iv_like)
        waitUntil { toast() == a.getString(R.string.ad_to_fvrt) }
        // Adding it back appends it: [10] becomes [10, 1].
        assertEquals(listOf(10, 1), user().fav_providers)
        a.click(R.id.iv_rate)
        waitUntil { a.text(R.id.tv_rate) == a.getString(R.string.rating, 2) }
        assertEquals(listOf(2, 1), server.provider(1)!!.rated_by)
        waitUntil { products(a).size == 2 }
        // The second product's heart adds ad 2 to the favourite ads, not to the favourite
        // providers.
        products(a)[1].findViewById<View>(R.id.iv_like).performClick()
        waitUntil { user().fav_ads == listOf(1, 2) }
    }

    @Test
    fun visitorSeesTheShopWithoutLikesAndRating() {
        preference.setUserType(0)
        val a = shop(3, "Date Palace")
        waitUntil { products(a).size == 1 }
        assertEquals(listOf(View.GONE, View.GONE), listOf(a.findViewById<View>(R.id.iv_like), products(a)[0].findViewById(R.id.iv_like)).map { it.visibility })
        a.click(R.id.iv_rate)
        // Gives any stray rate request time to land; rated_by for shop 3 must stay [2, 3].
        Thread.sleep(200)
        assertEquals(listOf(2, 3), server.provider(3)!!.rated_by)
    }
}
