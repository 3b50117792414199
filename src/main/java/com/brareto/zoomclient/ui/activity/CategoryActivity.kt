/*
 * Shows a two-column grid of categories, loading product families when the TYPE extra is 0 and
 * services otherwise. init builds a non-cancelable loading dialog, reads the TITLE and TYPE
 * extras, sets up the toolbar, then runs exactly one of the two fetches. Each fetch installs its
 * adapter before subscribing, so the result callback can hand rows straight to it. Tapping a cell
 * opens SubCategoryActivity with the category id, name and the same type. Pending requests sit in
 * one CompositeDisposable that is disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.adapter.FamilyCategoryAdapter
import com.brareto.zoomclient.ui.adapter.ServicesCategoryAdapter
import com.brareto.zoomclient.utils.Utils

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_category.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class CategoryActivity : BaseActivity() {
    private val compositeDisposable = CompositeDisposable()
    private lateinit var familyCategoryAdapter: FamilyCategoryAdapter
    private lateinit var servicesCategoryAdapter: ServicesCategoryAdapter
    private lateinit var alertDialog: AlertDialog
    /**
     * Defaults apply when the intent has no extras, so type 0 sends the screen down the
     * product-family path.
     */
    var title = ""
    var type = 0
    override fun init(savedInstanceState: Bundle?) {
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setCancelable(false)
            .setMessage(getString(R.string.loading))
            .build()
        // With extras present, a missing TITLE throws on the force-unwrap, while a missing TYPE
        // reads as 0 through Bundle.getInt's default.
        if (intent.extras != null){
            title = intent.extras!!.getString("TITLE")!!
            type = intent.extras!!.getInt("TYPE")
        }
        // Runs after the extras are read because it copies title into the toolbar's tv_name.
        setupToolbarConfig()
        if (type == 0){
            fetchProductFamilyData()
        } else{
          fetchServicesData()
        }

        btn_search.setOnClickListener {
            startSearch()
        }
    }

    private fun fetchServicesData() {
        // The adapter is assigned before the request starts, so the lateinit field is set when
        // swapData runs in the success callback.
        servicesCategoryAdapter = ServicesCategoryAdapter {
            startActivity(intentFor<SubCategoryActivity>().putExtras(Bundle().apply {
                putInt("CAT_ID", it.id!!)
                putInt("TYPE", type)
            putString("CAT_NAME", it.name!!)
            }))
        }
        rv_cat.layoutManager = GridLayoutManager(this,2)
        rv_cat.adapter = servicesCategoryAdapter
        // The request passes 0 when userType is 0 and otherwise the stored user's id. The dialog
        // shows on subscribe, and doOnTerminate dismisses it on both success and error.
        compositeDisposable.add(
            repository.api.services(
                if (repository.globalPreference.userType == 0)
                0 else repository.globalPreference.user.data!!.id
            )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe( {
                alertDialog.dismiss()
                // Only a value of "1" is handled; any other value leaves the grid empty and shows
                // no message.
                if (it.value == "1"){
                    // An empty list hides the grid and shows the no-provider text in its place.
                    if (it.data!!.categories!!.isEmpty()){
                        rv_cat.visibility = View.GONE
                        tv_no_cat.visibility = View.VISIBLE
                        tv_no_cat.text = getString(R.string.no_ser_prov_avl)
                    } else{
                        servicesCategoryAdapter.swapData(it.data!!.categories!!)

                    }
                }

            },{

                alertDialog.dismiss()
                Timber.wtf(it)
            })     )


    }

    private fun startSearch() {

        // SearchActivity opens only when Utils.checkError returns true for the search field.
        if (Utils.checkError(et_search)) {

        startActivity(intentFor<SearchActivity>().putExtras(Bundle().apply {
            putString("SEARCH_TEXT", et_search.text.toString())
        }))
        }
    }

    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = title
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Calls the superclass's onBackPressed directly, so an override of it in this class
            // would be bypassed.
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any request still running, so its callbacks never touch views after
        // the activity is destroyed.
        compositeDisposable.dispose()
    }
    private fun fetchProductFamilyData() {
        familyCategoryAdapter = FamilyCategoryAdapter {
         startActivity(intentFor<SubCategoryActivity>().putExtras(Bundle().apply {
             putInt("TYPE", type)
             putInt("CAT_ID", it.id!!)
         putString("CAT_NAME", it.name!!)
         }))
        }
        rv_cat.layoutManager = GridLayoutManager(this,2)
        rv_cat.adapter = familyCategoryAdapter
        compositeDisposable.add(
            repository.api.familyCategory(
                if (repository.globalPreference.userType == 0)
                    0 else repository.globalPreference.user.data!!.id
            )
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                if (it.value == "1"){
                    if (it.data!!.categories!!.isEmpty()){
                        rv_cat.visibility = View.GONE
                        tv_no_cat.visibility = View.VISIBLE
                        tv_no_cat.text = getString(R.string.no_pod_fam_avl)
                    } else{
                        // Null entries are dropped before the list reaches the family adapter.
                        familyCategoryAdapter.swapData(it.data!!.categories!!.filterNotNull())

                    }

                }

            },{Timber.wtf(it)})

        )


    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_category
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun fullScreen(): Boolean {
        return false
    }
}
