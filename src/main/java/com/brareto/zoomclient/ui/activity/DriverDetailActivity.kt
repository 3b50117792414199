/*
 * Shows a driver's profile screen. It reads provider and category details from the launching
 * intent, loads the profile and reviews from the repository API, and lets the user rate, favorite,
 * review or order the driver. Each network call runs on the io scheduler, reports back on the main
 * thread, and is added to one CompositeDisposable that onDestroy disposes. fetchData's response
 * fills provRate, isFavorite, rate and driverId, which the click handlers then read, so a tap made
 * before the response arrives acts on the default values. Back navigation from the toolbar and
 * from the system button both choose their target from the type extra.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.DriverProfileModel
import com.brareto.zoomclient.ui.adapter.DriverCommentAdapter
import com.brareto.zoomclient.utils.Utils
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_driver_detail.*

import org.jetbrains.anko.intentFor

class DriverDetailActivity : BaseActivity() {
    private val compositeDisposable =CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    /**
     * Set from the PROVIDER_ID extra and sent as the provider id in every API call on this screen.
     */
    var provId = 0
    var provName = ""
    private var cat_Id = 0
    private var cat_name= ""
    /**
     * The rating count shown in tv_rate. rateDriver shows rate+1 on success but leaves this field
     * unchanged, so rate 4 is displayed as 5.
     */
    var rate = 0
    /**
     * 1 means the provider is a favorite. The iv_like click reads it to choose between the remove
     * call and the add call.
     */
    var isFavorite = 0
    /**
     * Chooses the back target: 9 restarts MainActivity with MAIN_FAV, 10 uses the default back
     * behaviour, and any other value reopens SubCategoryActivity.
     */
    var type= 0
    private lateinit var driverCommentAdapter: DriverCommentAdapter
    /**
     * 0 allows rating and 1 means already rated. For userType 0 it is set to 10, which keeps the
     * rate click from ever calling rateDriver.
     */
    var provRate= 0
    /**
     * The id returned by the profile response, passed to OrderDriverActivity. It stays 0 until
     * fetchData succeeds.
     */
    var driverId = 0

    override fun getLayoutRes(): Int {
        return R.layout.activity_driver_detail
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun init(savedInstanceState: Bundle?) {
        // getInt falls back to 0 for a missing key. The two getString calls use !!, so a bundle
        // without PROVIDER_NAME or CAT_NAME throws here.
        if (intent.extras != null){
            provId = intent.extras!!.getInt("PROVIDER_ID")
            provName = intent.extras!!.getString("PROVIDER_NAME")!!
            cat_Id = intent.extras!!.getInt("CAT_ID")
            cat_name = intent.extras!!.getString("CAT_NAME")!!
            type = intent.extras!!.getInt("TYPE")
        }
        // Built before fetchData because that call shows the dialog as soon as it subscribes.
        alertDialog= SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        // Must run after the extras are read, because the toolbar title uses provName.
        setupToolbarConfig()
        // userType 0 hides the favorite, order, comment and send views. The rate icon stays
        // visible, but provRate 10 makes tapping it do nothing.
        if (repository.globalPreference.userType == 0){
             iv_like.visibility= View.GONE
            provRate= 10
            bnt_order.visibility= View.GONE
            linearLayout4.visibility= View.GONE
            btn_send.visibility= View.GONE
            tv_no_comment.visibility= View.GONE
            view7.visibility= View.GONE
        }
        fetchData()
        iv_rate.setOnClickListener {
            // Only an unrated state (0) sends a rating. A second tap before the response arrives
            // sends another request.
            if (provRate == 0)
            rateDriver()
        }
        iv_like.setOnClickListener {
            if (isFavorite == 1){
                removeFromFavorite(provId)
            }else{
                addToFavorite(provId)
            }
        }
        btn_send.setOnClickListener {
            addReviewToDriver()
        }
        bnt_order.setOnClickListener {
            // If tapped before the profile has loaded, driverId is still 0.
            startActivity(intentFor<OrderDriverActivity>().putExtras(Bundle().apply {
                putInt("DRIVER_ID", driverId)
            }))
        }
    }

    private fun rateDriver(){
        // Does not show the loading dialog. A success ("1") marks the provider rated and swaps the
        // icon, and an error shows a connection toast.
        compositeDisposable.add(
            repository.api
                .rateProvider(repository.globalPreference.user.data!!.id,
                    provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.value == "1"){
                        provRate = 1
                       Picasso.get().load(R.drawable.favoriteg)
                           .into(iv_rate)
                        tv_rate.text= getString(R.string.rating ,rate+1)
                    }
                },{
                    it.printStackTrace()
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }
    private fun addReviewToDriver(){
        // The request is sent only when Utils.checkError accepts the comment field.
        if (Utils.checkError(et_add_comment)) {
            compositeDisposable.add(
                repository.api
                    .addReviewToService(
                        repository.globalPreference.user.data!!.id,
                        provId,
                        et_add_comment.text.toString()
                    )
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe {
                        alertDialog.show()
                    }
                    .doOnTerminate {
                        alertDialog.dismiss()
                    }
                    .subscribe({
                        if (it.value == "1") {
                            driverCommentAdapter.addComment(
                                DriverProfileModel.Data.Review(
                                    et_add_comment.text.toString(),
                                    "now",
                                    repository.globalPreference.user.data!!.id, repository.globalPreference.user.data!!.avatar!!,
                                    repository.globalPreference.user.data!!.name!!
                                )
                            )
                            et_add_comment.setText("")
                            // The list may have been hidden by an empty review set in fetchData,
                            // so it is shown again here.
                            tv_no_comment.visibility = View.GONE
                            rv_comments.visibility= View.VISIBLE
                        }
                    }, {
                        it.printStackTrace()
                    })
            )
        }
    }

    private fun fetchData(){
        // Creates a new adapter on every call, so any comments added earlier are dropped from the
        // list.
        driverCommentAdapter = DriverCommentAdapter()
        rv_comments.layoutManager = LinearLayoutManager(this)
        rv_comments.adapter = driverCommentAdapter
        compositeDisposable.add(
            repository.api
                .driverProfile(
                    if (repository.globalPreference.userType == 0){
                        0
                    }else{
                        repository.globalPreference.user.data!!.id},
                     provId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    alertDialog.show()
                }
                .doOnTerminate {
                    alertDialog.dismiss()
                }
                .subscribe({
                    if (it.value == "1"){
                        driverId = it.data!!.id
                        // Only userType 1 takes is_rated from the server. userType 0 keeps 10, and
                        // other types keep whatever value was already set.
                        if (repository.globalPreference.userType == 1) {
                            provRate = it.data!!.is_rated
                        }
                        rate = it.data!!.rate
                        isFavorite = it.data!!.is_favourite
                        Picasso.get().load(it.data!!.avatar).placeholder(R.drawable.placeholder1)
                            .into(iv_product)
                        // Only sets the red icon. A non-favorite keeps the icon defined in the
                        // layout.
                        if (it.data!!.is_favourite == 1){
                            Picasso.get().load(R.drawable.likered)
                                .into(iv_like)
                        }
                        if (provRate == 1){
                            Picasso.get().load(R.drawable.favoriteg)
                                .into(iv_rate)
                        }
                        tv_rate.text= getString(R.string.rating ,rate)
                        tv_provider_name.text= it.data!!.name
                        tv_adrs.text= it.data!!.location
                        tv_desc.text= it.data!!.desc
                        tv_work_time.text= getString(R.string.work_time, it.data!!.work_from!!, it.data!!.work_to!!)
                            // With no reviews, the empty-state text takes the list's place. The
                            // adapter is not filled in that case.
                            if (it.data!!.reviews!!.isEmpty()) {
                              rv_comments.visibility= View.GONE
                                tv_no_comment.visibility= View.VISIBLE
                            }else{
                                // The review list is cast to a mutable list before the adapter
                                // takes it.
                                driverCommentAdapter.swapData(it.data!!.reviews as MutableList<DriverProfileModel.Data.Review>)
                            }
                    }
                }, {
                    // Failures are only logged. doOnTerminate still dismisses the loading dialog.
                    it.printStackTrace()
                })
        )
    }

    private fun setupToolbarConfig() {
        // toolbar is a container view. The Toolbar, title and back icon are looked up inside it by
        // id.
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text= provName
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Repeats onBackPressed's branches, so a change to either one must be made in both.
            when (type) {
                9 -> {
                    startActivity(intentFor<MainActivity>().putExtras(Bundle().apply {
                        putBoolean("MAIN_FAV", true)
                    })
                        .apply {
                            // NEW_TASK plus CLEAR_TASK clears the existing task, so the new
                            // MainActivity becomes its only activity.
                            addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK
                            )
                            addFlags(
                                Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                        })
                    finish()
                }
                10 -> {
                    // Calls the base class directly and skips this class's own onBackPressed
                    // override.
                    super.onBackPressed()
                }
                else -> {
                    // Rebuilds the category screen from the saved category extras, then finishes
                    // this screen.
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
    private fun addToFavorite(providerId: Int){
        // On success ("1") it sets isFavorite to 1 and shows the red icon. Errors are only logged,
        // and the icon stays as it was.
        compositeDisposable.add(
            repository.api
                .addFamCatToFavorite(repository.globalPreference.user.data!!.id,
                    providerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                        if (it.value == "1") {
                            isFavorite = 1
                            Picasso.get().load(R.drawable.likered)
                                .into(iv_like)
                        }
                }, {
                    it.printStackTrace()
                })
        )
    }
    private fun removeFromFavorite(providerId: Int){
        // Mirrors addToFavorite: success sets isFavorite to 0 and restores the plain icon.
        compositeDisposable.add(
            repository.api
                .removeFamCatToFavorite(repository.globalPreference.user.data!!.id,
                    providerId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                        if (it.value == "1") {
                            isFavorite = 0
                            Picasso.get().load(R.drawable.likee)
                                .into(iv_like)
                        }
                }, {
                    it.printStackTrace()
                })
        )
    }

    override fun onBackPressed() {
        when (type) {
            // Same destinations as the toolbar back icon. Type 9 restarts MainActivity in a
            // cleared task with MAIN_FAV set.
            9 -> {
                startActivity(intentFor<MainActivity>().putExtras(Bundle().apply {
                    putBoolean("MAIN_FAV", true)
                }).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK
                    )
                    addFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                })
                finish()
            }
            10 -> {
                super.onBackPressed()
            }
            else -> {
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
        // Disposing cancels pending requests, so their callbacks do not touch views after the
        // activity is destroyed.
        compositeDisposable.dispose()
    }
}
