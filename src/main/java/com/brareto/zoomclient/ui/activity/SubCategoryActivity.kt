/*
 * Shows the providers or services under one category in a two-column grid, chosen by the TYPE
 * extra: 0 loads family providers, anything else loads service categories. init reads the intent
 * extras, sets up the toolbar and the filter popup, then loads the list with sort id 1; each
 * filter choice reloads it with sort id 1, 2 or 3. Every load builds a fresh adapter, sends the
 * request on the io scheduler with a loading dialog, and swaps the results in on the main thread.
 * Favourite toggles and page loads share one CompositeDisposable, which is disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.adapter.FamilySubCategoryAdapter
import com.brareto.zoomclient.ui.adapter.ServiceCategoriesAdapter
import com.brareto.zoomclient.utils.Utils

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_sub_category.*

import org.jetbrains.anko.intentFor

class SubCategoryActivity : BaseActivity() {

    /**
     * Holds every list, add-favourite and remove-favourite request so that onDestroy can cancel
     * any still in flight.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Loading dialog shown and dismissed only around the list requests, not around favourite
     * toggles.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * Category id sent with every list request and passed on to the detail screens; stays 0 when
     * the intent has no extras.
     */
    private var cat_Id = 0
    private var cat_name = ""
    private lateinit var familySubCategoryAdapter: FamilySubCategoryAdapter
    private lateinit var serviceCategoriesAdapter: ServiceCategoriesAdapter
    private lateinit var popUpMenu: PopupMenu
    /**
     * Chooses the data source: 0 means family providers, any other value means services; it is
     * also forwarded as TYPE to the detail screens.
     */
    var type = 0

    override fun getLayoutRes(): Int {
        return R.layout.activity_sub_category
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun init(savedInstanceState: Bundle?) {
        alertDialog = SpotsDialog.Builder().setContext(this).
            setMessage(getString(R.string.loading)).build()

        // When extras exist they must contain CAT_NAME, because the !! on the string fails
        // otherwise; CAT_ID and TYPE fall back to 0 when missing.
        if (intent.extras!=null){
            cat_Id = intent.extras!!.getInt("CAT_ID")
            cat_name = intent.extras!!.getString("CAT_NAME")!!
            type = intent.extras!!.getInt("TYPE")
        }

        // Must run after the extras are read, since it writes cat_name into the toolbar title.
        setupToolbarConfig()

        popUpMenu = PopupMenu(this, toolbar.findViewById<ImageView>(R.id.iv_filter))
        popUpMenu.inflate(R.menu.filter_menu)
        // Marks the first entry as chosen to match the sort id 1 used by the first load below.
        popUpMenu.menu.getItem(0).isChecked = true

        if (type == 0)
            // Family Categories
            fetchProductFamilyData(1)
        else
            // Service Categories
            fetchServiceCategories(1)

        btn_search.setOnClickListener {
            startSearch()
        }
    }

    private fun setupToolbarConfig() {
        toolbar.findViewById<Toolbar>(R.id.toolbar_filter).let {
            setSupportActionBar(it)
        }

        // The back button does not just close this screen: it opens MainActivity with MAIN_CART
        // set and then finishes this activity.
        cart_back.setOnClickListener {
            val intent = Intent(applicationContext, MainActivity::class.java)
                .putExtra("MAIN_CART", true)
            startActivity(intent)
            finish()
        }
        toolbar.findViewById<android.widget.TextView>(R.id.tv_name).text = cat_name

        // userType 0 gets no filter icon; the menu is still built in init, but it can only be
        // opened from this icon.
        if (repository.globalPreference.userType == 0){
            toolbar.findViewById<ImageView>(R.id.iv_filter).visibility = View.GONE
        }

        toolbar.findViewById<ImageView>(R.id.iv_filter).setOnClickListener {
            showFilterMenu()
        }
    }

    private fun startSearch() {
        // Opens the search screen only when Utils.checkError accepts the field, passing its text
        // as SEARCH_TEXT.
        if (Utils.checkError(et_search)) {
            val bundle = Bundle()
            bundle.putString("SEARCH_TEXT", et_search.text.toString())
            startActivity(intentFor<SearchActivity>().putExtras(bundle))
        }
    }

    private fun showFilterMenu() {
        // The listener is set again on every click; each option checks itself and reloads the
        // current source with its sort id (nearest 1, newest 2, top rated 3).
        popUpMenu.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.sort_nearest -> {
                    it.isChecked = true
                    if (type == 0)
                        // Family Categories
                        fetchProductFamilyData(1)
                    else
                        // Service Categories
                        fetchServiceCategories(1)
                    true
                }
                R.id.sort_newest -> {
                    it.isChecked = true
                    if (type == 0)
                        // Family Categories
                        fetchProductFamilyData(2)
                    else
                        // Service Categories
                        fetchServiceCategories(2)
                    true
                }
                R.id.sort_top_rated -> {
                    it.isChecked = true
                    if (type == 0)
                        // Family Categories
                        fetchProductFamilyData(3)
                    else
                        // Service Categories
                        fetchServiceCategories(3)
                    true
                }

                else -> false
            }
        }

        popUpMenu.show()
    }

    private fun fetchProductFamilyData(statusId: Int) {
        // A new adapter replaces the old one on every load, so rows from an earlier sort stay on
        // screen until the new response is swapped in.
        familySubCategoryAdapter = FamilySubCategoryAdapter({ provider ->
            val bundle = Bundle()
            // Provider id and name are force-unwrapped, so a provider missing either one fails
            // when its item is tapped.
            bundle.putInt("PROVIDER_ID", provider.id!!)
            bundle.putString("PROVIDER_NAME", provider.name!!)
            bundle.putInt("CAT_ID", cat_Id)
            bundle.putInt("TYPE", type)
            bundle.putString("CAT_NAME", cat_name)
            startActivity(intentFor<ShopDetailActivity>().putExtras(bundle))
            // This screen finishes after opening the detail screen, so returning from it does not
            // come back here.
            finish()

        }, { provider ->
            if (provider.is_favourite?.toInt() == 1) {
                removeFromFavorite(provider.id!!)
                0
            } else {
                addToFavorite(provider.id!!)
                1
            }
        }, if (repository.globalPreference.userType == 0) 0 else
            repository.globalPreference.user.data!!.id)

        rv_sub_cat.layoutManager = GridLayoutManager(this, 2)
        rv_sub_cat.adapter = familySubCategoryAdapter

        compositeDisposable.add(
            repository.api.familySubCat(if (repository.globalPreference.userType == 0) 0 else
                repository.globalPreference.user.data!!.id, cat_Id, statusId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ familySubCategoryResponse ->
                    if (familySubCategoryResponse.value == "1") {
                        if (familySubCategoryResponse.data!!.providers!!.isEmpty()) {
                            rv_sub_cat.visibility = View.GONE
                            tv_no_cats.visibility = View.VISIBLE
                        } else {
                            rv_sub_cat.visibility = View.VISIBLE
                            tv_no_cats.visibility = View.GONE
                            familySubCategoryAdapter.swapData(familySubCategoryResponse.data!!
                                .providers!!)
                        }
                    }
                }, {
                    // Any failure in the request or its mapping shows the same connection toast.
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }
    private fun removeFromFavorite(id: Int) {
        // Always uses user.data's id, whatever the userType; a success toast appears only for
        // value "1", and a refused removal shows nothing.
        compositeDisposable.add(
            repository.api.removeFamCatToFavorite(repository.globalPreference.user.data!!.id, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mainResponse ->
                    if (mainResponse.value == "1") {
                        Toasty.success(this, getString(R.string.rmv_frm_fvrt), Toast.LENGTH_SHORT, true).show()
                    }


                }, {
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )

    }

    private fun addToFavorite(id: Int) {
        // Unlike removal, a refused add shows the server's msg, which must be non-null.
        compositeDisposable.add(
            repository.api.addFamCatToFavorite(repository.globalPreference.user.data!!.id, id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ mainResponse ->
                    if (mainResponse.value == "1") {
                        Toasty.success(this, getString(R.string.ad_to_fvrt), Toast.LENGTH_SHORT, true).show()
                    } else Toasty.error(this, mainResponse.msg!!, Toast.LENGTH_SHORT, true).show()


                }, {
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }
    private fun fetchServiceCategories(statusId: Int) {
        serviceCategoriesAdapter = ServiceCategoriesAdapter({ provider ->
            val bundle = Bundle()
            bundle.putInt("PROVIDER_ID", provider.id!!)
            bundle.putString("PROVIDER_NAME", provider.name!!)
            bundle.putInt("CAT_ID", cat_Id)
            bundle.putInt("TYPE", type)
            bundle.putString("CAT_NAME", cat_name)
            // is_driver equal to 1 opens the driver screen; null or any other value opens the
            // service screen, both with the same bundle.
            if (provider.is_driver?.toInt() == 1)
                startActivity(intentFor<DriverDetailActivity>().putExtras(bundle))
            else
                startActivity(intentFor<ServiceDetailActivity>().putExtras(bundle))

            finish()
        },{provider ->
            if (provider.is_favourite?.toInt() == 1) {
                removeFromFavorite(provider.id!!)
                0
            } else {
                addToFavorite(provider.id!!)
                1
            }
        }, if (repository.globalPreference.userType == 0) 0 else
            repository.globalPreference.user.data!!.id)

        rv_sub_cat.layoutManager = GridLayoutManager(this, 2)
        rv_sub_cat.adapter = serviceCategoriesAdapter

        compositeDisposable.add(
            repository.api.servicesCategory(if (repository.globalPreference.userType == 0) 0 else
                repository.globalPreference.user.data!!.id, cat_Id, statusId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ serviceCategories ->
                    if (serviceCategories.value == "1") {
                        if (serviceCategories.data!!.services!!.isEmpty()) {
                            rv_sub_cat.visibility = View.GONE
                            tv_no_cats.visibility = View.VISIBLE
                        } else {
                            rv_sub_cat.visibility = View.VISIBLE
                            tv_no_cats.visibility = View.GONE
                            serviceCategoriesAdapter.swapData(serviceCategories.data!!
                                .services!!.filterNotNull())
                        }
                    }
                }, {
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes after the super call, which cancels pending requests so their callbacks do not
        // touch this activity's views; the container rejects any later additions.
        compositeDisposable.dispose()
    }
}
