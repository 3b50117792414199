/*
 * Shows the price of one order and lets the client accept or refuse it. A provider-type code from
 * the launching intent picks between two sets of endpoints: service and driver. init reads the
 * order id and type, builds the loading dialog, sets up the toolbar, requests the price and then
 * wires the two buttons. Every request runs on the io scheduler, delivers on the main thread,
 * shows the shared dialog while it is in flight, and is tracked in one CompositeDisposable that
 * onDestroy disposes. Any type other than 5 or 11 loads no price and leaves both buttons doing
 * nothing.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.ClientServiceInfoModel
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.data.model.OrderDriverDetailModel

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

class PriceOfferActivity : BaseActivity() {


    /**
     * Holds every request subscription so onDestroy can cancel them all together; after dispose,
     * any subscription added later is disposed at once.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Read from the ORDER_ID extra and sent with the user id on every request.
     */
    var orderID: Int = 0
    /**
     * Read from the PROV_TYPE extra; 5 routes to the service endpoints, 11 to the driver
     * endpoints, and any other value matches no branch.
     */
    var provType: Int = 0
    /**
     * Built in initComponent; every request shows it on subscribe and dismisses it on terminate,
     * so it must exist before fetchData or a button click.
     */
    private lateinit var alertDialog: AlertDialog

    /**
     * initComponent must run first because fetchData and both click handlers read orderID,
     * provType and alertDialog.
     */
    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        configToolbar()
        fetchData()
        configController()
    }

    private fun configController() {
        findViewById<MaterialButton>(R.id.btn_agree).setOnClickListener {
            // The when has no else branch, so with a provType of 0 (missing extra) the tap is
            // ignored.
            when (provType) {
                5 -> acceptServiceOffer()
                11 -> acceptDriverOffer()
            }
        }
        findViewById<MaterialButton>(R.id.btn_disagree).setOnClickListener {
            when (provType) {
                5 -> refuseServiceOffer()
                11 -> refuseDriverOffer()
            }
        }
    }

    /**
     * Driver refusal; the response is handled the same way as in the other three offer actions,
     * and only the endpoint differs.
     */
    private fun refuseDriverOffer() {
        compositeDisposable.add(repository.api
            .refuseDriverOrder(repository.globalPreference.user.data.id, orderID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { alertDialog.show() }
            .doOnTerminate { alertDialog.dismiss() }
            .subscribe(Consumer<MainResponseModel> {
                    // A value of "1" marks success; anything else shows the server's msg text as
                    // an error toast and keeps this screen open.
                    if (it.value == "1") {
                        Toasty.success(
                            this@PriceOfferActivity,
                            getString(R.string.donee), Toast.LENGTH_SHORT, true
                        ).show()
                        // NEW_TASK together with CLEAR_TASK empties the back stack, so
                        // MainActivity becomes the only screen and Back cannot return to this
                        // offer.
                        startActivity(Intent(this@PriceOfferActivity, MainActivity::class.java)
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            })
                        finish()
                    } else {
                        Toasty.error(
                            this@PriceOfferActivity,
                            it.msg!!, Toast.LENGTH_SHORT, true
                        ).show()
                    }
            } ,Consumer<Throwable?> {
                // Network or parsing failures are logged and shown as a generic connection
                // message; doOnTerminate still dismisses the dialog.
                Timber.wtf(it)
                Toasty.error(this@PriceOfferActivity, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }))
    }

    /**
     * Driver acceptance, with the same success navigation and error handling as refuseDriverOffer.
     */
    private fun acceptDriverOffer() {
        compositeDisposable.add(repository.api
            .acceptDriverOrder(repository.globalPreference.user.data.id, orderID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { alertDialog.show() }
            .doOnTerminate { alertDialog.dismiss() }
            .subscribe(Consumer<MainResponseModel> {
                    if (it.value == "1") {
                        Toasty.success(
                            this@PriceOfferActivity,
                            getString(R.string.donee), Toast.LENGTH_SHORT, true
                        ).show()
                        startActivity(Intent(this@PriceOfferActivity, MainActivity::class.java)
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            })
                        finish()
                    } else {
                        Toasty.error(
                            this@PriceOfferActivity,
                            it.msg!!, Toast.LENGTH_SHORT, true
                        ).show()
                    }
            } ,Consumer<Throwable?> {
                Timber.wtf(it)
                Toasty.error(this@PriceOfferActivity, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }))
    }

    /**
     * Service refusal through the client service endpoint, handled the same way.
     */
    private fun refuseServiceOffer() {
        compositeDisposable.add(repository.api
            .clientServiceRefuse(repository.globalPreference.user.data.id, orderID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { alertDialog.show() }
            .doOnTerminate { alertDialog.dismiss() }
            .subscribe(Consumer<MainResponseModel> {
                if (it.value == "1") {
                    Toasty.success(
                        this@PriceOfferActivity,
                        getString(R.string.donee), Toast.LENGTH_SHORT, true
                    ).show()
                    startActivity(Intent(this@PriceOfferActivity, MainActivity::class.java)
                        .apply {
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                        })
                    finish()
                } else {
                    Toasty.error(
                        this@PriceOfferActivity,
                        it.msg!!, Toast.LENGTH_SHORT, true
                    ).show()
                }
            } ,Consumer<Throwable?> {
                Timber.wtf(it)
                Toasty.error(this@PriceOfferActivity, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }))
    }

    /**
     * Service acceptance through the client service endpoint, handled the same way.
     */
    private fun acceptServiceOffer() {
        compositeDisposable.add(repository.api
            .clientServiceAccept(repository.globalPreference.user.data.id, orderID)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { alertDialog.show() }
            .doOnTerminate { alertDialog.dismiss() }
            .subscribe(Consumer<MainResponseModel> {
                    if (it.value == "1") {
                        Toasty.success(
                            this@PriceOfferActivity,
                            getString(R.string.donee), Toast.LENGTH_SHORT, true
                        ).show()
                        startActivity(Intent(this@PriceOfferActivity, MainActivity::class.java)
                            .apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

                            })
                        finish()
                    } else {
                        Toasty.error(
                            this@PriceOfferActivity,
                            it.msg!!, Toast.LENGTH_SHORT, true
                        ).show()
                    }
            } ,Consumer<Throwable?> {
                Timber.wtf(it)
                Toasty.error(this@PriceOfferActivity, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }))
    }

    /**
     * Loads the offered cost from the info endpoint that matches provType; the two branches differ
     * only in the endpoint and the response model.
     */
    private fun fetchData() {
        when (provType) {
            5 -> compositeDisposable.add(repository.api
                .clientServiceInfo(repository.globalPreference.user.data.id, orderID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe(Consumer<ClientServiceInfoModel> {
                        // If the value is not "1", the price text is left as the layout defines it
                        // and no message is shown.
                        if (it.value == "1") {
                            // The cost is turned into a string and placed into the price format;
                            // for example, a cost of 150 passes "150" as the format argument.
                            findViewById<TextView>(R.id.tv_price).text = getString(
                                R.string.price,
                                it.data.cost.toString()
                            )
                        }
                } ,Consumer<Throwable?> {
                    // Load failures are only logged, with no toast, so the screen stays open
                    // without a price.
                    Timber.wtf(it)
                }))
            11 -> compositeDisposable.add(repository.api
                .orderDriverDetail(repository.globalPreference.user.data.id, orderID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe(Consumer<OrderDriverDetailModel> {
                        if (it.value == "1") {
                            findViewById<TextView>(R.id.tv_price).text = getString(
                                R.string.price,
                                it.data.cost.toString()
                            )
                        }
                } ,Consumer<Throwable?> {
                    Timber.wtf(it)
                }))
        }
    }

    private fun configToolbar() {
        // The toolbar widgets sit inside the included view with id toolbar, so each lookup goes
        // through that view first.
        setSupportActionBar(findViewById<View>(R.id.toolbar).findViewById<Toolbar>(R.id.toolbar_back))
        findViewById<View>(R.id.toolbar).findViewById<TextView>(R.id.tv_name).text = getString(R.string.price_offer)
        // Calls the superclass back handling directly, which skips any onBackPressed override in
        // this class.
        findViewById<View>(R.id.toolbar).findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
    }

    private fun initComponent() {
        // getInt returns 0 when the key is absent; extras itself must be present, or the non-null
        // assertion throws.
        orderID = intent.extras!!.getInt("ORDER_ID")
        provType = intent.extras!!.getInt("PROV_TYPE")
        // A single dialog instance is shared by every request on this screen.
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any request still in flight, so its callbacks do not touch this
        // finished activity.
        compositeDisposable.dispose()
    }

    /**
     * Supplies the layout that BaseActivity inflates; it must contain btn_agree, btn_disagree,
     * tv_price and the toolbar view.
     */
    override fun getLayoutRes(): Int = R.layout.activity_price_offer

    override fun hideInputType(): Boolean = false

    override fun fullScreen(): Boolean = false
}
