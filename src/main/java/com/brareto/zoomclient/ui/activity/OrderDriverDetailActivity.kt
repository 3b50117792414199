/*
 * Shows one driver order's details and lets the driver either refuse it or mark it finished. Setup
 * reads the order id and a still-needed flag from the launching intent, builds a shared loading
 * dialog, sets up the toolbar, then loads the details. Each server call runs on an IO thread,
 * shows the dialog while it runs, and delivers its result on the main thread, where a value of "1"
 * counts as success. Every subscription goes into one container that is disposed when the activity
 * is destroyed.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_driver_detial.*
import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask
import timber.log.Timber

class OrderDriverDetailActivity : BaseActivity() {

    /**
     * Holds every request started here so that all of them can be cancelled together in onDestroy.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    /**
     * Stays 0 unless the launching intent carries the ORDER_ID extra.
     */
    var orderId: Int = 0
    /**
     * True makes the action button refuse the order, false makes it finish it.
     */
    var stillNeed: Boolean = false

    override fun init(savedInstanceState: Bundle?) {
        // Must run first: fetchData needs orderId, and every request shows alertDialog, which is
        // lateinit and only assigned here.
        initComponent()
        configureToolbar()
        fetchData()
        // The button's label and its action both depend on stillNeed, so they always match.
        btn_order.setOnClickListener {
            if (stillNeed) {
                cancelOrder()
            } else {
                finishOrder()
            }
        }
    }

    private fun finishOrder() {
        compositeDisposable.add(
                repository.api.finishDriverOrder(
                        repository.globalPreference.user.data!!.id,
                        orderId
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({
                            // On success the app restarts MainActivity as a new task that clears
                            // the existing one, which drops this screen and everything beneath it
                            // from the back stack.
                            if (it.value == "1") {
                                startActivity(intentFor<MainActivity>().newTask().clearTask())
                                finish()
                            } else {
                                // The server's own message is shown for any value other than "1".
                                Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()
                            }
                        }, {
                            // Any stream error, such as a network failure, gets only a generic
                            // connectivity toast, and the full error goes to the log.
                            Timber.wtf(it)
                            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                        })
        )
    }

    /**
     * Same flow and success handling as finishOrder, but calls the refuse endpoint.
     */
    private fun cancelOrder() {
        compositeDisposable.add(
                repository.api.refuseDriverOrder(
                        repository.globalPreference.user.data!!.id,
                        orderId
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({
                            if (it.value == "1") {
                                startActivity(intentFor<MainActivity>().newTask().clearTask())
                                finish()
                            } else {
                                Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()
                            }
                        }, {
                            Timber.wtf(it)
                            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                        })
        )
    }

    private fun fetchData() {
        compositeDisposable.add(
                repository.api.orderDriverDetail(
                        repository.globalPreference.user.data!!.id,
                        orderId
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({
                            // When the value is not "1", the views keep their layout defaults and
                            // nothing is shown.
                            if (it.value == "1") {
                                tv_order_type.text = it.data.type
                                tv_start_point.text = it.data.start_location
                                tv_end_point.text = it.data.end_location
                                tv_order_description.text = it.data.details
                            }
                        }, {
                            Timber.wtf(it)
                            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                        })
        )
    }

    private fun initComponent() {
        // With no extras, orderId stays 0 and stillNeed false, so the button offers to finish
        // order 0.
        if (intent.extras != null) {
            orderId = intent.extras!!.getInt("ORDER_ID")
            stillNeed = intent.extras!!.getBoolean("STILL_NEED")
        }
        if (!stillNeed) {
            btn_order.text = getString(R.string.finish_order)
        }
        // Built once and reused by all three requests, each of which shows it on subscribe and
        // dismisses it on terminate.
        alertDialog = SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .build()
    }

    private fun configureToolbar() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.order_detail)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    override fun getLayoutRes() = R.layout.activity_order_driver_detial

    override fun fullScreen() = false

    override fun hideInputType() = false

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops pending results from being delivered to callbacks that would touch this
        // destroyed activity's views.
        compositeDisposable.dispose()
    }
}
