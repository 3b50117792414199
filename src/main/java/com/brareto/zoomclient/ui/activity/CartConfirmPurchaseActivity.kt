/*
 * Shows one order's details (its ads, costs and shop name), lets the user pick a delivery
 * location, and opens the payment dialog for that order. init runs the setup in a set order.
 * initialComponents reads the order id and builds the loading dialog and the adapter,
 * configureLocation seeds latLng and address, and then fetchData uses all of these. A location
 * picked in SelectLocationActivity comes back through onActivityResult, which replaces latLng and
 * adrs. startPaid will not continue while latLng is still the seeded value.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.location.CurrentAddress
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.ui.adapter.CartConfirmPurchaseAdapter
import com.brareto.zoomclient.ui.dialog.PaidDialog

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_cart_confirm_purchase.*

import org.jetbrains.anko.startActivityForResult

import timber.log.Timber

class CartConfirmPurchaseActivity : BaseActivity() {
    private lateinit var cartConfirmPurchaseAdapter: CartConfirmPurchaseAdapter
    private lateinit var alertDialog: AlertDialog
    private val compositeDisposable = CompositeDisposable()
    /**
     * When true, initialComponents hides the location and complete buttons, so the order can only
     * be viewed.
     */
    var isWaiting = false
    /**
     * Stays 0 when the intent has no extras, and fetchData then requests order 0.
     */
    var orderId = 0

    //Location
    lateinit var location: Location
    lateinit var address: CurrentAddress
    lateinit var latLng: LatLngModel
    /**
     * Used both to start SelectLocationActivity and to match its result in onActivityResult.
     */
    val REQUEST_CODE = 30
    var adrs: String = ""


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE && resultCode == SelectLocationActivity.RESULT_CODE) {
            // Throws if the result carries no intent. A missing extra becomes 0.0, and if both are
            // missing startPaid treats it as no location chosen.
            latLng = LatLngModel(data!!.getDoubleExtra("lat", 0.0), data.getDoubleExtra("lng", 0.0))
            // location may already hold the observer's first fix, which is then overwritten.
            // Otherwise an empty-provider Location is created so the address lookup has something
            // to use.
            if (!::location.isInitialized) location = Location("")
            location.latitude = latLng.lat
            location.longitude = latLng.lng
            // Relies on address, which configureLocation sets during init, before any result can
            // arrive.
            adrs = "${address.getAddressElement(1, location)}  ${address.getAddressElement(9, location)}"
        }
    }

    override fun getLayoutRes(): Int =
        R.layout.activity_cart_confirm_purchase

    override fun fullScreen(): Boolean = false

    override fun hideInputType(): Boolean =false

    override fun init(savedInstanceState: Bundle?) {
        initialComponents()
        configureToolbar()
        configureLocation()
        fetchData()
        btn_complete.setOnClickListener {
            startPaid()
        }
    }

    private fun startPaid() {
        // Exactly (0.0, 0.0) is the seed from configureLocation, so this warns until a location
        // has been picked.
        if (latLng.lat == 0.0 && latLng.lng == 0.0) {
            Toasty.warning(this, getString(R.string.should_detect_location), Toast.LENGTH_SHORT, true).show()
        } else {
            // The dialog gets the order id, the picked coordinates and the address text, with
            // IS_CART set to true.
            val dialog = PaidDialog()
            val bundle = Bundle()
            bundle.putBoolean("IS_CART", true)
            bundle.putString("Location", adrs)
            bundle.putParcelable("LatLng", latLng)
            bundle.putInt("ORDER_ID", orderId)
            dialog.arguments = bundle
            dialog.show(supportFragmentManager, "PAID_METHOD")
        }
    }

    private fun configureLocation() {

        // The observed location is stored but never copied into latLng, so a device fix alone does
        // not let startPaid proceed.
        CurrentLocation.getInstance(this).observe(this, Observer { location ->
            // Only the first reported location is kept
            if (!::location.isInitialized) {
                this.location = location!!
            }
        })
        latLng = LatLngModel(0.0, 0.0)
        address = CurrentAddress(this, repository.globalPreference.appLanguage)

        btn_location.setOnClickListener {
            startActivityForResult<SelectLocationActivity>(REQUEST_CODE)
        }
    }

    private fun fetchData() {
        // Throws if the stored user has no data. The subscription is kept in compositeDisposable
        // so onDestroy can cancel it.
        compositeDisposable.add(repository.api.orderDetail(repository.globalPreference.user.data!!.id, orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }.doOnTerminate { alertDialog.dismiss() }
                .subscribe({
                    // Only the value "1" fills the views. Any other value leaves them empty, and
                    // errors are only logged through Timber.wtf.
                    if (it.value == "1") {
                        cartConfirmPurchaseAdapter.swapData(it.data!!.ads!!)
                        tv_prize.text = getString(R.string.price, it.data!!.cost!!.toString())
                        tv_arrive.text = getString(R.string.price, it.data!!.delivery_cost!!)
                        // Service cost is shown as a percentage, not run through the price string.
                        tv_service.text = "${it.data!!.service_cost!!}%"
                        tv_total.text = getString(R.string.price, it.data!!.total_cost!!.toString())
                        tv_shop_name.text = it.data!!.provider_name
                    }
                }, { Timber.wtf(it) }))
    }

    private fun configureToolbar() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.order_detail)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    private fun initialComponents() {
        if (intent.extras != null) {
            // A missing ORDER_ID or IS_WAITING key reads as 0 or false.
            orderId = intent.extras!!.getInt("ORDER_ID")
            isWaiting = intent.extras!!.getBoolean("IS_WAITING")
        }
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        if (isWaiting) {
            btn_location.visibility = View.GONE
            btn_complete.visibility = View.GONE
        }
        rv_cart_detail.layoutManager = GridLayoutManager(this, 2)
        cartConfirmPurchaseAdapter = CartConfirmPurchaseAdapter()
        rv_cart_detail.adapter = cartConfirmPurchaseAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels an order request that is still running, so its callbacks do not touch views
        // after destruction.
        compositeDisposable.dispose()
    }
}
