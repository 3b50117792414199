/*
 * Shows one service order's details and lets the user either refuse it or mark it finished. init
 * reads the order id and flag from the launching intent, builds the loading dialog and the
 * horizontal image list, sets up the toolbar, then requests the order info. initComponent must run
 * before fetchData and before any click, because both use the lateinit dialog and adapter. Each
 * network call runs on the IO scheduler, delivers on the main thread, and is held in one
 * CompositeDisposable that onDestroy disposes.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.adapter.OrderServiceInfoAdapter

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_order_detail.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class OrderDetailActivity : BaseActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_order_detail
    }

    /**
     * orderId and stillNeed keep these defaults of 0 and false when the intent carries no extras,
     * and with false the button finishes the order.
     */
    var orderId = 0
    var stillNeed = false
    private lateinit var alertDialog: AlertDialog




    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        configureToolbar()
        fetchData()
        // An order that is still needed can be cancelled; otherwise it is finished
        btn_order.setOnClickListener {
            if (stillNeed) cancelOrder() else finishOrder()
        }

    }

    private fun finishOrder() {
        // doOnSubscribe and doFinally wrap the request in the loading dialog, so it is dismissed
        // after success, error or disposal. A response value of "1" counts as success; anything
        // else toasts the server msg.
        compositeDisposable.add(repository.api.clientServiceFinish(repository.globalPreference.user.data!!.id, orderId).subscribeOn(
            Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnSubscribe {
            alertDialog.show()
        }.doFinally {
            alertDialog.dismiss()
        }.subscribe({

            if (it.value == "1") {
                // newTask plus clearTask empties the back stack, so pressing back in MainActivity
                // cannot return to this order.
                startActivity(intentFor<MainActivity>().newTask().clearTask())
                finish()
            } else {
                Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()
            }

        }) { t: Throwable? ->
            Timber.wtf(t)
        }
        )
    }

    private fun cancelOrder() {

        // Same flow as finishOrder but calls the refuse endpoint; its error branch only logs the
        // throwable.
        compositeDisposable.add(repository.api.clientServiceRefuse(repository.globalPreference.user.data!!.id, orderId).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).doOnSubscribe { alertDialog.show() }.doFinally { alertDialog.dismiss() }.subscribe({

                if (it.value== "1"){
                    startActivity(intentFor<MainActivity>().newTask().clearTask())
                    finish()
                }else
                    Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()

        }) { t: Throwable ->
            Timber.wtf(t)
        })
    }


    private fun fetchData() {
        // Runs without the loading dialog. On success it fills the image adapter and the type,
        // location and details views; a non-"1" value toasts the response key, and a failed
        // request toasts the connectivity string.
        compositeDisposable.add(repository.api.clientServiceInfo(repository.globalPreference.user.data!!.id, orderId).subscribeOn(Schedulers.io()).observeOn(
            AndroidSchedulers.mainThread()).subscribe({
            if (it.value == "1") {
                orderServiceInfoAdapter.swapData(it.data!!.ads)
                tv_order_type.text = it.data!!.type
                tv_order_location.text = it.data!!.location
                tv_order_description.text = it.data!!.details
            } else {
                Toasty.error(this, it.key, Toast.LENGTH_SHORT, true).show()
            }
        }, { t: Throwable? ->
            Timber.wtf(t)
            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
        }))
    }

    private lateinit var    orderServiceInfoAdapter: OrderServiceInfoAdapter
    private fun configureToolbar() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.order_detail)
        // The back icon calls the inherited onBackPressed, so it behaves like the system back
        // action.
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }
    }


    private fun initComponent() {
        if (intent.extras != null) {
            // Keys absent from the extras read as 0 and false.
            orderId = intent.extras!!.getInt("ORDER_ID")
            stillNeed = intent.extras!!.getBoolean("STILL_NEED")
        }
        // The label is replaced only when stillNeed is false; otherwise the layout's own text
        // stays.
        if (!stillNeed) btn_order.text = getString(R.string.finish_order)

        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()

        orderServiceInfoAdapter = OrderServiceInfoAdapter()
        rv_images.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_images.adapter = orderServiceInfoAdapter
    }

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops pending callbacks from touching views or the dialog after the
        // activity is gone.
        compositeDisposable.dispose()
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }
}
