/*
 * Shows one service provider's details screen. It reads the provider and category from the
 * launching intent, hides the interactive controls when userType is 0, then loads the provider's
 * details and reviews through repository.api and fills the views. Every request is an RxJava chain
 * that runs on the io scheduler, is observed on the main thread, and is held in one
 * CompositeDisposable that is cleared in onDestroy. The details response sets servId, provRate,
 * rate and isFavorite, which the order, rate and like click handlers then read and update. Back
 * navigation, from the toolbar or the system, depends on type.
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
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.data.model.ServiceProviderDetailsModel
import com.brareto.zoomclient.ui.adapter.ServiceProviderCommentAdapter
import com.brareto.zoomclient.utils.Utils
import com.squareup.picasso.Picasso
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_service_detail.*
import org.jetbrains.anko.intentFor
import timber.log.Timber

class ServiceDetailActivity : BaseActivity() {

    /**
     * Holds every request subscription so onDestroy can dispose them together, which stops results
     * from reaching views after the screen is gone.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Loading spinner that doOnSubscribe shows and doOnTerminate dismisses, in both the details
     * and review requests. It is lateinit, so it must be built in init before fetchData runs.
     */
    private lateinit var alertDialog: AlertDialog
    /**
     * cat_Id and cat_name are used only to rebuild the SubCategoryActivity intent on back
     * navigation.
     */
    private var cat_Id = 0
    private var cat_name = ""
    var provId = 0
    var provName = ""
    /**
     * Chooses the back behaviour: 9 and 10 have their own branches, and any other value returns to
     * SubCategoryActivity and is passed on as TYPE.
     */
    var type = 0
    /**
     * Set to 1 when the provider is a favourite. It decides whether a tap on the like icon sends
     * the remove request or the add request.
     */
    var isFavorite = 0
    /**
     * Taken from data.id in the details response and sent as SERVICE_ID by the order button. It
     * stays 0 if the button is pressed before the details load.
     */
    var servId = 0
    /**
     * 0 means not yet rated, and the rate icon sends a request only at 0. init forces it to 10 for
     * userType 0, and fetchData overwrites it only for userType 1, so rating stays blocked for
     * userType 0.
     */
    var provRate = 0
    /**
     * Rating count from the details response. A successful rate shows rate + 1 but leaves this
     * field unchanged.
     */
    var rate = 0

    private lateinit var serviceProviderCommentAdapter: ServiceProviderCommentAdapter
    override fun getLayoutRes(): Int {
        return R.layout.activity_service_detail
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun init(savedInstanceState: Bundle?) {
        // Without extras, every field keeps its default. With extras, the !! on PROVIDER_NAME and
        // CAT_NAME throws if either key is absent.
        if (intent.extras != null) {
            provId = intent.extras!!.getInt("PROVIDER_ID")
            provName = intent.extras!!.getString("PROVIDER_NAME")!!
            cat_Id = intent.extras!!.getInt("CAT_ID")
            cat_name = intent.extras!!.getString("CAT_NAME")!!
            type = intent.extras!!.getInt("TYPE")
        }

        // Built before fetchData, whose doOnSubscribe shows this dialog.
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setMessage(getString(R.string.loading)).build()
        setupToolbarConfig()
        // For userType 0, this hides the like, order and comment controls and sets provRate to 10,
        // so tapping the rate icon does nothing.
        if (repository.globalPreference.userType == 0) {
            iv_like.visibility = View.GONE
            provRate = 10
            bnt_order.visibility = View.GONE
            linearLayout4.visibility = View.GONE
            btn_send.visibility = View.GONE
            tv_no_comment.visibility = View.GONE
            view7.visibility = View.GONE

        }
        // fetchData creates the comment adapter. It must run before any send click can reach
        // addReviewToProvider, which calls serviceProviderCommentAdapter.addComment.
        fetchData()
        btn_send.setOnClickListener {
            addReviewToProvider()
        }

        iv_rate.setOnClickListener {
            // After a successful rate, provRate becomes 1, so later taps send nothing.
            if (provRate == 0) {
                rateProvider()
            }
        }

        iv_like.setOnClickListener {
            // isFavorite changes only when the server replies "1", so a failed toggle leaves the
            // next tap sending the same request.
            if (isFavorite == 1) {
                removeFromFavorite(provId)
            } else {
                addToFavorite(provId)
            }
        }

        bnt_order.setOnClickListener {
            startActivity(
                intentFor<OrderServiceActivity>()
                    .putExtras(
                        Bundle().apply {
                            putInt("SERVICE_ID", servId)
                        }
                    )
            )
        }
    }

    /**
     * Sends the current user id and provId. Only a reply value of "1" changes the UI, and errors
     * are only logged.
     */
    private fun rateProvider() {
        compositeDisposable.add(
            repository.api
                .rateProvider(
                    repository.globalPreference.user.data!!.id, provId
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data: MainResponseModel ->
                        if (data.value == "1") {
                            Picasso.get().load(R.drawable.favoriteg).into(iv_rate)
                            // For example, with rate 4 the label shows 5, while the field stays 4.
                            tv_rate.text = getString(R.string.rating, rate + 1)
                            provRate = 1
                        }
                    }, { t ->
                        Timber.wtf(t)
                    }
                )
        )
    }

    /**
     * Sends a request only when Utils.checkError returns true for the comment field.
     */
    private fun addReviewToProvider() {
        if (Utils.checkError(et_add_comment)) {
            compositeDisposable.add(
                repository.api
                    .addReviewToService(
                        repository.globalPreference.user.data!!.id, provId,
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
                    .subscribe(
                        { data: MainResponseModel ->
                            if (data.value == "1") {
                                serviceProviderCommentAdapter.addComment(
                                    ServiceProviderDetailsModel.Data.Review(
                                        et_add_comment.text.toString(), "now",
                                        repository.globalPreference.user.data!!.id,
                                        repository.globalPreference.user.data!!.avatar!!,
                                        repository.globalPreference.user.data!!.name!!
                                    )
                                )
                                et_add_comment.setText("")
                                // The list may have been hidden because the first load returned no
                                // reviews, so this swaps the placeholder for the list.
                                tv_no_comment.visibility = View.GONE
                                rv_comments.visibility = View.VISIBLE
                            }
                        }, { t ->
                            Timber.wtf(t)
                        }
                    )
            )
        }
    }

    /**
     * Creates a new adapter and attaches it before the request, so the adapter exists even if the
     * request fails. For userType 0, user id 0 is sent instead of reading user.data.
     */
    private fun fetchData() {
        serviceProviderCommentAdapter = ServiceProviderCommentAdapter()
        rv_comments.layoutManager = LinearLayoutManager(this)
        rv_comments.adapter = serviceProviderCommentAdapter
        compositeDisposable.add(
            repository.api
                .serviceProviderDetails(
                    if (repository.globalPreference.userType == 0)
                        0
                    else
                        repository.globalPreference.user.data!!.id,
                    provId
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    alertDialog.show()
                }
                .doOnTerminate {
                    alertDialog.dismiss()
                }
                .subscribe(
                    { data: ServiceProviderDetailsModel ->
                        if (data.value == "1") {
                            // Succeed
                            servId = data.data!!.id!!
                            // Only userType 1 takes is_rated from the server. For userType 0,
                            // provRate keeps the 10 set in init.
                            if (repository.globalPreference.userType == 1)
                                provRate = data.data!!.is_rated!!
                            rate = data.data!!.rate!!
                            Picasso.get().load(data.data!!.avatar)
                                .placeholder(R.drawable.placeholder1)
                                .into(iv_product)
                            isFavorite = data.data!!.is_favourite!!
                            // Only the liked state gets a new icon here. Otherwise the icon from
                            // the layout stays.
                            if (data.data!!.is_favourite == 1)
                                Picasso.get().load(R.drawable.likered).into(iv_like)
                            if (provRate == 1)
                                Picasso.get().load(R.drawable.favoriteg).into(iv_rate)
                            tv_rate.text =
                                getString(R.string.rating, rate)
                            tv_provider_name.text = data.data!!.name
                            tv_adrs.text = data.data!!.location
                            tv_mail.text = data.data!!.email
                            tv_phone.text = data.data!!.phone
                            tv_desc.text = data.data!!.desc
                            tv_work_time.text = getString(
                                R.string.work_time, data.data!!.work_from!!, data.data!!.work_to!!

                            )
                            // An empty review list shows the no-comment text and hides the
                            // RecyclerView. Otherwise the reviews are cast to MutableList and
                            // handed to swapData.
                            if (data.data!!.reviews!!.isEmpty()) {
                                tv_no_comment.visibility = View.VISIBLE
                                rv_comments.visibility = View.GONE
                            } else {
                                serviceProviderCommentAdapter.swapData(
                                    data.data!!.reviews as MutableList<ServiceProviderDetailsModel.Data.Review>
                                )
                            }
                        }
                    }, { t ->
                        Timber.wtf(t)
                    }
                )
        )
    }

    /**
     * Sets the toolbar title to provName. The back icon runs the same type switch as
     * onBackPressed.
     */
    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = provName

        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            when (type) {
                // Type 9 restarts MainActivity as a new, cleared task with MAIN_FAV set to true,
                // then finishes.
                9 -> {
                    startActivity(
                        intentFor<MainActivity>()
                            .putExtras(
                                Bundle().apply {
                                    putBoolean("MAIN_FAV", true)
                                }
                            )
                            .addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or
                                        Intent.FLAG_ACTIVITY_CLEAR_TASK
                            )
                    )
                    finish()
                }
                10 -> {
                    // Type 10 calls the inherited back behaviour directly, which bypasses this
                    // class's override.
                    super.onBackPressed()
                }
                else -> {
                    // Every other type reopens SubCategoryActivity with the category id, name and
                    // type it was given, then finishes this screen.
                    startActivity(
                        intentFor<SubCategoryActivity>()
                            .putExtras(
                                Bundle().apply {
                                    putInt("CAT_ID", cat_Id)
                                    putInt("TYPE", type)
                                    putString("CAT_NAME", cat_name)
                                }
                            )
                    )
                    finish()
                }
            }
        }
    }

    /**
     * Maps type to a destination exactly as the toolbar back icon does, so both paths lead to the
     * same screen.
     */
    override fun onBackPressed() {
        when (type) {
            9 -> {
                startActivity(
                    intentFor<MainActivity>()
                        .putExtras(
                            Bundle().apply {
                                putBoolean("MAIN_FAV", true)
                            }
                        )
                        .addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                        )
                )
                finish()
            }
            10 -> {
                super.onBackPressed()
            }
            else -> {
                startActivity(
                    intentFor<SubCategoryActivity>()
                        .putExtras(
                            Bundle().apply {
                                putInt("CAT_ID", cat_Id)
                                putInt("TYPE", type)
                                putString("CAT_NAME", cat_name)
                            }
                        )
                )
                finish()
            }
        }
    }


    /**
     * On a reply of "1", marks the provider as a favourite, shows the red like icon and a success
     * toast. Errors are only logged, and the state is left unchanged.
     */
    private fun addToFavorite(id: Int) {
        compositeDisposable.add(
            repository.api
                .addFamCatToFavorite(
                    repository.globalPreference.user.data!!.id,
                    id
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data: MainResponseModel ->
                        if (data.value == "1") {
                            isFavorite = 1
                            Picasso.get().load(R.drawable.likered).into(iv_like)
                            Toasty.success(
                                this, getString(R.string.ad_to_fvrt), Toast.LENGTH_SHORT, true
                            ).show()
                        }
                    }, { t ->
                        Timber.wtf(t)
                    }
                )
        )
    }

    /**
     * The mirror of addToFavorite: on a reply of "1", it resets isFavorite to 0 and restores the
     * plain like icon.
     */
    private fun removeFromFavorite(id: Int) {
        compositeDisposable.add(
            repository.api
                .removeFamCatToFavorite(
                    repository.globalPreference.user.data!!.id,
                    id
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { data: MainResponseModel ->
                        if (data.value == "1") {
                            isFavorite = 0
                            Picasso.get().load(R.drawable.likee).into(iv_like)
                            Toasty.success(
                                this, getString(R.string.rmv_frm_fvrt), Toast.LENGTH_SHORT, true
                            ).show()
                        }
                    }, { t ->
                        Timber.wtf(t)
                    }
                )
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing ends every pending request, so no result callback writes to the views of a
        // destroyed activity.
        compositeDisposable.dispose()
    }
}
