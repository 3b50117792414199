/*
 * Shows one provider's shop screen. init reads the provider and category extras, builds the
 * two-column product grid adapter and wires the rate and like buttons, then fetchData loads the
 * shop details and its ads. Every network call runs on the io scheduler, delivers on the main
 * thread and is added to compositeDisposable, which onDestroy disposes. The fields isFavorite,
 * provRate and rate hold the state the server returned, so the click handlers can choose between
 * adding and removing and can skip rating. The toolbar back arrow and the system back key branch
 * on the type extra in the same way.
 */
package com.brareto.zoomclient.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.FamilyCatDetail
import com.brareto.zoomclient.ui.adapter.FamCatDetailAdapter
import com.squareup.picasso.Picasso
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_shop_detail.*
import org.jetbrains.anko.intentFor

class ShopDetailActivity : BaseActivity() {
    /**
     * Assigned in init before fetchData attaches it to the grid, so it must not be read before
     * init runs.
     */
    private lateinit var familyCatDetailAdapter: FamCatDetailAdapter
    private val compositeDisposable = CompositeDisposable()
    /**
     * Loading dialog that fetchData shows while the shop details load.
     */
    private lateinit var alertDialog: AlertDialog
    var provId = 0
    var provName = ""
    private var cat_Id = 0
    private var cat_name = ""
    /**
     * Rating count from fetchData; after a successful rateProvider the label shows rate + 1, but
     * this field is not changed.
     */
    var rate = 0
    /**
     * Taken from the extras; the back handlers treat 9 and 10 as special cases and any other value
     * as a return to the sub-category list.
     */
    var type = 0
    /**
     * 1 means the shop is a favourite, so a like click sends a removal; any other value sends an
     * add.
     */
    var isFavorite = 0
    /**
     * Only 0 lets a rate click call rateProvider; guests get 10, and fetchData copies is_rated for
     * userType 1.
     */
    var provRate = 0

    override fun init(savedInstanceState: Bundle?) {
        // With no extras, every field keeps its default of 0 or an empty string; with extras, a
        // missing PROVIDER_NAME or CAT_NAME throws at the !!.
        if(intent.extras != null){
            provId = intent.extras!!.getInt("PROVIDER_ID")
            provName = intent.extras!!.getString("PROVIDER_NAME")!!
            cat_Id = intent.extras!!.getInt("CAT_ID")
            cat_name = intent.extras!!.getString("CAT_NAME")!!
            type = intent.extras!!.getInt("TYPE")
        }
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        // The adapter takes an item-click handler, a favourite toggle that returns the item's new
        // flag, and the user id.
        familyCatDetailAdapter =
            FamCatDetailAdapter({adModel ->
                startActivity(intentFor<ProductShopDetailActivity>().putExtras(Bundle().apply {
                    putInt("PRODUCT_ID", adModel.id!!)
                    putString("PRODUCT_NAME", adModel.name!!)
                    putInt("PROVIDER_ID", provId)
                    putString("PROVIDER_NAME", provName)
                    putInt("CAT_ID", cat_Id)
                    putInt("TYPE", type)
                    putString("CAT_NAME", cat_name)
                }))
                // The product screen receives the provider and category extras so it can rebuild
                // this screen later.
                finish()
            },{adsItem ->
                if(adsItem.is_favourite == 1){
                    removeProductFromFavorite(adsItem.id!!)
                    0
                }else{
                    addProductToFavorite(adsItem.id!!)
                    1
                }
            },if(repository.globalPreference.userType == 0){
                0
            }else{
                repository.globalPreference.user.data!!.id
            })
        // A guest gets no like button, and provRate is set to 10 so the rate click never reaches
        // rateProvider.
        if(repository.globalPreference.userType == 0){
            iv_like.visibility = View.GONE
            provRate = 10
        }
        setupToolbarConfig()
        fetchData()
        iv_rate.setOnClickListener {
            if (provRate== 0){
                rateProvider()
            }
        }
        iv_like.setOnClickListener {
            if(isFavorite == 1){
                removeFromFavorite(provId)
            }else{
                addToFavorite(provId)
            }
        }
    }

    private fun rateProvider() {
        compositeDisposable.add(
            repository.api.rateProvider(repository.globalPreference.user.data!!.id, provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A value other than "1" changes nothing and shows no message; setting
                    // provRate to 1 blocks any further rating from this screen.
                    if (it.value == "1") {
                        provRate = 1
                        Picasso.get().load(R.drawable.favoriteg).into(iv_rate)
                        // For example, a stored rate of 4 is shown as 5.
                        tv_rate.text = getString(R.string.rating, rate + 1)
                    }
                }, {
                    Toasty.error(this,getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()
                })
        )
    }

    private fun addProductToFavorite(productId: Int) {
        compositeDisposable.add(
            repository.api.addFamProductToFavorite(repository.globalPreference.user.data!!.id,
            productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // On failure the server's msg is shown; a null msg throws at the !!.
                    if (it.value == "1") {
                        Toasty.success(this,getString(R.string.ad_to_fvrt),Toast.LENGTH_SHORT,true).show()
                    } else Toasty.error(this,it.msg!!,Toast.LENGTH_SHORT,true).show()
                }, {
                    Toasty.error(this,getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()
                })
        )
    }

    private fun removeProductFromFavorite(productId: Int) {
        compositeDisposable.add(
            repository.api.removeFamProductToFavorite(repository.globalPreference.user.data!!.id,
                productId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The success toast is shown whatever value comes back, and network errors are
                    // ignored without any message.
                    Toasty.success(this,getString(R.string.rmv_frm_fvrt),Toast.LENGTH_SHORT,true).show()
                }, { })
        )
    }

    private fun addToFavorite(provId: Int) {
        compositeDisposable.add(
            repository.api.addFamCatToFavorite(repository.globalPreference.user.data!!.id,
                provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.value == "1") {
                        // Unlike the product toggle, the shop's flag and icon change only after
                        // the server confirms.
                        isFavorite = 1
                        Toasty.success(this,getString(R.string.ad_to_fvrt),Toast.LENGTH_SHORT,true).show()
                        Picasso.get().load(R.drawable.likered).into(iv_like)
                    }
                }, {
                    Toasty.error(this,getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()
                })
        )
    }

    private fun removeFromFavorite(provId: Int) {
        compositeDisposable.add(
            repository.api.removeFamCatToFavorite(repository.globalPreference.user.data!!.id,
                provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.value == "1") {
                        // Resetting the flag to 0 makes the next like click send an add.
                        isFavorite = 0
                        Toasty.success(this,getString(R.string.rmv_frm_fvrt),Toast.LENGTH_SHORT,true).show()
                        Picasso.get().load(R.drawable.likee).into(iv_like)
                    }
                }, { })
        )
    }

    private fun fetchData() {
        // The adapter is attached before the data arrives; the items are filled in later through
        // swapData.
        rv_products.layoutManager = GridLayoutManager(this,2)
        rv_products.adapter = familyCatDetailAdapter
        compositeDisposable.add(
            repository.api.famCatDetail(if(repository.globalPreference.userType==0){
                0
            }else{
                repository.globalPreference.user.data!!.id
            },provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe({
                    if (it.value == "1") {
                        if (it.data!!.is_favourite == 1){
                            Picasso.get().load(R.drawable.likered).into(iv_like)
                        }
                        // Only userType 1 copies is_rated; guests keep 10, and other user types
                        // keep the initial 0.
                        if (repository.globalPreference.userType == 1){
                            provRate = it.data!!.is_rated!!
                        }
                        rate = it.data!!.rate!!
                        isFavorite = it.data!!.is_favourite!!
                        // When is_rated is not 1, the icon from the layout is left unchanged.
                        if (it.data!!.is_rated == 1){
                            Picasso.get().load(R.drawable.favoriteg).into(iv_rate)
                        }
                        tv_rate.text = getString(R.string.rating,rate)
                        Picasso.get().load(it.data!!.avatar).placeholder(R.drawable.placeholder1).into(iv_product)
                        tv_shop_name.text = it.data!!.name
                        tv_adrs.text = it.data!!.location
                        tv_phone.text = it.data!!.phone
                        tv_mail.text = it.data!!.email
                        tv_desc.text = it.data!!.desc
                        // A null work_from or work_to throws here, and the remaining fields are
                        // then not set.
                        tv_work_time.text = getString(R.string.work_time,it.data!!.work_from!!,it.data!!.work_to!!)
                        // An empty list hides the grid and shows the empty message, but swapData
                        // is still called with that empty list.
                        if (it.data!!.ads!!.isEmpty()){
                            rv_products.visibility = View.GONE
                            tv_no_products.visibility = View.VISIBLE
                        }
                        familyCatDetailAdapter.swapData(it.data!!.ads as List<FamilyCatDetail.Data.Ad>)
                    }
                }, {
                    Toasty.error(this,getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()
                })
        )
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_shop_detail
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun fullScreen(): Boolean {
        return false
    }

    @SuppressLint("RestrictedApi")
    private fun setupToolbarConfig() {
        // The RestrictedApi warning for the calls in this method is suppressed.
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = provName
        toolbar.findViewById<ImageView>(R.id.cart_back).visibility = View.VISIBLE
        // The cart button opens MainActivity with MAIN_CART set and closes this screen.
        toolbar.findViewById<ImageView>(R.id.cart_back).setOnClickListener {
            val intent = Intent(applicationContext, MainActivity::class.java)
            intent.putExtra("MAIN_CART",true)
            startActivity(intent)
            finish()
        }
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // These branches repeat onBackPressed; case 10 calls super.onBackPressed directly, so
            // the override below is bypassed.
            when(type){
                9 ->{
                    // For type 9, the task is cleared and a new MainActivity opens with MAIN_FAV
                    // set.
                    startActivity(intentFor<MainActivity>().putExtras(Bundle().apply {
                        putBoolean("MAIN_FAV", true)
                    }).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                    finish()
                }
                10 ->{
                    super.onBackPressed()
                }
                else ->{
                    // Any other type goes back to SubCategoryActivity and passes the category
                    // extras it needs to reload.
                    startActivity(intentFor<SubCategoryActivity>().putExtras(Bundle().apply {
                        putInt("CAT_ID", cat_Id)
                        putInt("TYPE", type)
                        putString("CAT_NAME", cat_name)
                    }))
                    finish()
                }
            }
        }
    }

    /**
     * The system back key follows the same three branches as the toolbar arrow.
     */
    override fun onBackPressed() {
        when(type){
            9 ->{
                startActivity(intentFor<MainActivity>().putExtras(Bundle().apply {
                    putBoolean("MAIN_FAV", true)
                }).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK))
                finish()
            }
            10 ->{
                super.onBackPressed()
            }
            else ->{
                startActivity(intentFor<SubCategoryActivity>().putExtras(Bundle().apply {
                    putInt("CAT_ID", cat_Id)
                    putInt("TYPE", type)
                    putString("CAT_NAME", cat_name)
                }))
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels every pending subscription, so no callback can update the views after
        // the activity is destroyed.
        compositeDisposable.dispose()
    }
}
