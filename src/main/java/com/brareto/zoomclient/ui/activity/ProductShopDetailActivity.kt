/*
 * Shows one product's detail screen. It reads product, provider and category extras, loads the
 * product from repository.api, and fills the image slider, name, price, description and review
 * list. A logged-in user can also toggle favourite, add the product to the cart and post a review.
 * Each request runs on the io scheduler, delivers results on the main thread, and is added to
 * compositeDisposable, which onDestroy disposes. isFavorite is shared between fetchData and the
 * two favourite calls, and it picks which request the like button sends. Toolbar back and system
 * back both route on type.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.ProductDetailModel
import com.brareto.zoomclient.ui.adapter.ProductCommentAdapter
import com.brareto.zoomclient.utils.Utils
import com.smarteist.autoimageslider.SliderLayout
import com.smarteist.autoimageslider.SliderView
import com.squareup.picasso.Picasso
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_product_shop_detail.*

class ProductShopDetailActivity : BaseActivity() {

    // Holds every request subscription so that onDestroy can cancel any still pending before its
    // callbacks touch this activity's views.
    private val compositeDisposable = CompositeDisposable()
    // Taken from the "PRODUCT_ID" extra. It stays 0 when the intent has no extras, and that 0 is
    // then sent in every request.
    var prodId = 0
    var prodName = ""
    // Assigned in init before fetchData binds it to rv_comments, so that binding finds it
    // initialised.
    lateinit var productCommentAdapter: ProductCommentAdapter
    // The loading dialog. fetchData and addReview show it in doOnSubscribe and dismiss it in
    // doOnTerminate.
    lateinit var alertDialog: AlertDialog
    // provId, provName, cat_Id and cat_name are only read by back navigation, which hands them
    // back to ShopDetailActivity.
    var provId = 0
    var provName = ""
    private var cat_Id = 0
    // A value of 9 makes back navigation open MainActivity; any other value reopens
    // ShopDetailActivity and is passed back as "TYPE".
    var type  = 0
    private var cat_name = ""
    // Set to 1 when the product is a favourite and 0 otherwise. It is set from the server in
    // fetchData and changes only after an add or remove succeeds.
    var isFavorite = 0

    override fun init(savedInstanceState: Bundle?) {

        // Built first because fetchData, called later in init, shows it when its request is
        // subscribed.
        alertDialog = SpotsDialog.Builder()
            .setContext(this)
            .setMessage(getString(R.string.loading))
            .build()

        // Missing int keys read as 0. A missing string key makes the !! throw, even when other
        // extras are present.
        if (intent.extras != null) {
            prodId = intent.extras!!.getInt("PRODUCT_ID")
            prodName = intent.extras!!.getString("PRODUCT_NAME")!!
            provId = intent.extras!!.getInt("PROVIDER_ID")
            provName = intent.extras!!.getString("PROVIDER_NAME")!!
            cat_Id = intent.extras!!.getInt("CAT_ID")
            cat_name = intent.extras!!.getString("CAT_NAME")!!
            type = intent.extras!!.getInt("TYPE")
        }

        // Runs after the extras are read, so the toolbar title shows prodName.
        setupToolbarConfig()

        productCommentAdapter = ProductCommentAdapter()

        // Guests (userType 0) lose the like, cart and comment controls. Those actions read
        // user.data!!.id, which a guest session is not shown to have.
        if (repository.globalPreference.userType==0){
            iv_like.visibility = View.GONE
            btn_add_to_cart.visibility = View.GONE
            linearLayout4.visibility = View.GONE
            btn_send.visibility = View.GONE
            tv_no_cmt.visibility = View.GONE
            view7.visibility = View.GONE
        }

        // Fetch Api
        fetchData()

        // The request is chosen from isFavorite at tap time. Because isFavorite only changes on
        // success, a second tap before the response sends the same request again.
        iv_like.setOnClickListener {

            if (isFavorite == 1)
                removeProductFromFavorite(prodId)
            else
                addProductToFavorite(prodId)
        }

        btn_send.setOnClickListener {
            addReview()
        }

        btn_add_to_cart.setOnClickListener {
            addToCart()
        }
    }

    // Sends the user id and prodId. A value of "1" shows the done toast, any other value shows the
    // server's msg, and a network error shows the internet message.
    private fun addToCart() {

        compositeDisposable.add(repository.api.addToCart(
            repository.globalPreference.user.data!!.id,
            prodId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

                if (it.value.equals("1"))
                    Toasty.success(this,getString(R.string.donee), Toast.LENGTH_SHORT,true).show()
                else
                    Toasty.warning(this,it.msg!!, Toast.LENGTH_SHORT,true).show()

            }, Consumer<Throwable> {
                Toasty.error(this,getString(R.string.chk_internet), Toast.LENGTH_SHORT,true).show()
            }))
    }

    // Sends nothing unless Utils.checkError returns true for et_add_comment.
    private fun addReview() {

        if (Utils.checkError(et_add_comment)) {
            compositeDisposable.add(repository.api.addReviewToProduct(
                repository.globalPreference.user.data!!.id,
                prodId,
                et_add_comment.text.toString()
            )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(Consumer {
                    alertDialog.show()
                })
                .doOnTerminate(Action {
                    alertDialog.dismiss()
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {

                    // Only a value of "1" has an effect; any other value leaves the screen
                    // unchanged and shows no message.
                    when {
                        it.value.equals("1") -> {
                            // Appends a local Review built from the typed text, the "now" label
                            // and the stored user's id, avatar and name, so the list grows without
                            // refetching.
                            productCommentAdapter.addComment(
                                ProductDetailModel.Data.Review(
                                    et_add_comment.text.toString()
                                    , getString(R.string.now)
                                    ,
                                    repository.globalPreference.user.data!!.id,
                                    repository.globalPreference.user.data!!.avatar!!,
                                    repository.globalPreference.user.data!!.name!!
                                )
                            )

                            // Cleared only after the Review above has read the text; clearing
                            // first would add an empty comment.
                            et_add_comment.setText("")

                            // Swaps the empty-state label for the list, since fetchData may have
                            // shown the label when there were no reviews.
                            tv_no_cmt.visibility= View.GONE
                            rv_comments.visibility= View.VISIBLE
                        }
                    }

                }, Consumer<Throwable> {
                    Toasty.error(this,getString(R.string.chk_internet), Toast.LENGTH_SHORT,true).show()
                }))
        }
    }

    // Binds the layout manager and adapter before the request, so review data always has a list to
    // land in.
    private fun fetchData() {

        rv_comments.layoutManager = LinearLayoutManager(this)
        rv_comments.adapter = productCommentAdapter

        // Guests send user id 0, so the detail loads without reading user data.
        compositeDisposable.add(repository.api.famProductDetail(
            if (repository.globalPreference.userType==0) 0 else  repository.globalPreference.user.data!!.id,
            prodId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe(Consumer {
                alertDialog.show()
            })
            .doOnTerminate(Action {
                alertDialog.dismiss()
            })
            .subscribe(Consumer {

                // With any value other than "1", the views stay unfilled and no message appears.
                if (it.value.equals("1")) {

                    // Slider
                    setSlider(it.data!!.images)

                    // The red icon is loaded only for 1; otherwise the icon from the layout stays.
                    isFavorite = it.data!!.is_favourite!!
                    if (it.data!!.is_favourite == 1)
                        Picasso.get().load(R.drawable.likered).into(iv_like)

                    tv_prod_name.text = it.data!!.name
                    tv_prod_price.text =
                        getString(R.string.price, it.data!!.cost!!.toString())
                    tv_desc.text = it.data!!.desc

                    // Reviews
                    if (it.data!!.reviews!!.isEmpty()) {
                        rv_comments.visibility = View.GONE
                        tv_no_cmt.visibility = View.VISIBLE
                    } else
                        productCommentAdapter.let {tt ->
                            tt.swapData(it.data!!.reviews as MutableList<ProductDetailModel.Data.Review>)
                        }
                }
            }, Consumer<Throwable> {
                Toasty.error(this,getString(R.string.chk_internet), Toast.LENGTH_SHORT,true).show()
            }))
    }

    // Slider layout
    private fun setSlider(images: List<ProductDetailModel.Data.Image?>?) {

        // Adds one center-cropped SliderView per image URL, so 3 images give 3 slides.
        // scrollTimeInSec is only set inside the loop, so with no images it is never set.
        imageSlider.setIndicatorAnimation(SliderLayout.Animations.FILL)

        for (i in 0 until images!!.size) {
            val sliderView = SliderView(this)
            sliderView.setImageUrl(images[i]!!.image!!)
            sliderView.imageScaleType = ImageView.ScaleType.CENTER_CROP
            imageSlider.addSliderView(sliderView)

            imageSlider.scrollTimeInSec = 5
        }
    }

    // Uses the toolbar_back view as the action bar and sets prodName as the title. The iv_back tap
    // repeats the routing in onBackPressed.
    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = prodName

        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {

            // NEW_TASK with CLEAR_TASK empties the back stack before MainActivity opens with
            // "MAIN_FAV" set to true.
            if (type == 9) {
                startActivity(
                    Intent(this@ProductShopDetailActivity, MainActivity::class.java).putExtras(
                        Bundle().apply {
                            putBoolean("MAIN_FAV", true)
                        })
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                )
                finish()
            }else {
                // Rebuilds ShopDetailActivity from the provider and category values this screen
                // received, then finishes this screen.
                startActivity(
                    Intent(this@ProductShopDetailActivity, ShopDetailActivity::class.java).putExtras(
                        Bundle().apply {
                            putInt("PROVIDER_ID", provId)
                            putString("PROVIDER_NAME", provName)
                            putInt("CAT_ID", cat_Id)
                            putInt("TYPE", type)
                            putString("CAT_NAME", cat_name)
                        })
                )
                finish()
            }
        }
    }

    // Does not call super. Leaving happens by starting the target activity and then calling
    // finish, with the same routing as the toolbar back button.
    override fun onBackPressed() {
        if (type == 9) {
            startActivity(
                Intent(this@ProductShopDetailActivity, MainActivity::class.java).putExtras(
                    Bundle().apply {
                        putBoolean("MAIN_FAV", true)
                    })
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            finish()
        }else {
            startActivity(
                Intent(this@ProductShopDetailActivity, ShopDetailActivity::class.java).putExtras(
                    Bundle().apply {
                        putInt("PROVIDER_ID", provId)
                        putString("PROVIDER_NAME", provName)
                        putInt("CAT_ID", cat_Id)
                        putInt("TYPE", type)
                        putString("CAT_NAME", cat_name)
                    })
            )
            finish()
        }
    }

    // On "1", shows the success toast, turns the icon red and sets isFavorite to 1. Otherwise it
    // shows the server's msg.
    private fun addProductToFavorite(prodId: Int) {

        compositeDisposable.add(repository.api.addFamProductToFavorite(
            repository.globalPreference.user.data!!.id,
            prodId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

                if (it.value.equals("1")) {
                    Toasty.success(this,getString(R.string.ad_to_fvrt), Toast.LENGTH_SHORT,true)
                        .show()

                    Picasso.get().load(R.drawable.likered).into(iv_like)
                    isFavorite = 1
                } else
                    Toasty.error(this,it.msg!!, Toast.LENGTH_SHORT,true).show()

            }, Consumer<Throwable> {
                Toasty.error(this,getString(R.string.chk_internet), Toast.LENGTH_SHORT,true).show()
            }))
    }

    // On "1", restores the plain icon and sets isFavorite to 0, so the next tap adds the product
    // again.
    private fun removeProductFromFavorite(prodId: Int) {

        compositeDisposable.add(repository.api.removeFamProductToFavorite(
            repository.globalPreference.user.data!!.id,
            prodId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {

                if (it.value.equals("1")) {
                    Toasty.success(this,getString(R.string.rmv_frm_fvrt), Toast.LENGTH_SHORT,true)
                        .show()

                    Picasso.get().load(R.drawable.likee).into(iv_like)
                    isFavorite = 0
                } else
                    Toasty.error(this,it.msg!!, Toast.LENGTH_SHORT,true).show()

            }, Consumer<Throwable> {
                Toasty.error(this,getString(R.string.chk_internet), Toast.LENGTH_SHORT,true).show()
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels all pending requests. After this, any disposable added to the
        // container is disposed at once.
        compositeDisposable.dispose()
    }

    // Override Methods
    override fun getLayoutRes(): Int {
        // The layout that provides the synthetic views used here, such as iv_like, rv_comments and
        // imageSlider.
        return R.layout.activity_product_shop_detail
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }
}
