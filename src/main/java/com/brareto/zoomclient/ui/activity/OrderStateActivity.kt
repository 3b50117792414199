/*
 * Shows how far delivery of one order has progressed. It reads the order id from the launching
 * intent, hides all three progress stages, and then requests the order state for the stored user
 * on an I/O thread. A loading dialog stays up until that request ends. On a reply whose value is
 * "1", the status id decides how many stages appear and which times fill them, and the detail
 * buttons are wired with the returned data. The request is held in a composite disposable that is
 * disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.OrderStateModel
import com.brareto.zoomclient.ui.dialog.DeliveryInfo
import com.brareto.zoomclient.ui.dialog.OrderDetail
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_state.*
import timber.log.Timber

class OrderStateActivity : BaseActivity() {
    var orderId = 0

    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog

    /**
     * The order of these calls matters, because initComponent builds alertDialog and sets orderId
     * before fetchData, whose doOnSubscribe shows that dialog and whose request sends orderId.
     */
    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        configureToolbar()
        fetchData()
    }

    /**
     * The dialog is shown on the subscribing thread when the request starts. It is dismissed on
     * the main thread on either success or error, because doOnTerminate comes after observeOn.
     */
    private fun fetchData() = compositeDisposable.add(repository.api.orderState(
        repository.globalPreference.user.data!!.id,
        orderId
    )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe { alertDialog.show() }
        .doOnTerminate { alertDialog.dismiss() }
        .subscribe({
            // Any other value leaves every stage hidden and the buttons without listeners.
            if (it.value == "1") {
                // Stages add up: status 4 shows the first stage, 5 the first two, and 6 all three.
                // Any other status shows none.
                when (it.data!!.status_id) {
                    4 -> {
                        stateOne(View.VISIBLE)
                        tv_time_state_first.text = it.data!!.delivery_accept_time
                    }
                    5 -> {
                        stateOne(View.VISIBLE)
                        stateSecond(View.VISIBLE)
                        tv_time_state_first.text = it.data!!.delivery_accept_time
                        tv_time_state_second.text = it.data!!.on_way_time
                    }
                    6 -> {
                        stateOne(View.VISIBLE)
                        stateSecond(View.VISIBLE)
                        // The third stage has no time view, so status 6 still fills only two
                        // times.
                        stateThird(View.VISIBLE)
                        tv_time_state_first.text = it.data!!.delivery_accept_time
                        tv_time_state_second.text = it.data!!.on_way_time
                    }
                }

                configureController(it)
            }
        }, {
            // On failure the stages stay hidden and no button listeners are set.
            Timber.wtf(it)
            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
        }))

    /**
     * Each listener keeps this response's data and passes it to its dialog as a parcelable under
     * that dialog's own key.
     */
    private fun configureController(model: OrderStateModel) {
        btn_delivery_info.setOnClickListener {
            val deliveryInfo = DeliveryInfo()
            val bundle = Bundle()
            bundle.putParcelable("DELLER", model.data)
            deliveryInfo.arguments = bundle
            deliveryInfo.show(supportFragmentManager, "DeliveryInfo")
        }
        btn_order_detail.setOnClickListener {
            val orderDetail = OrderDetail()
            val bundle = Bundle()
            bundle.putParcelable("DETAILS", model.data)
            orderDetail.arguments = bundle
            orderDetail.show(supportFragmentManager, "Order Detail")
        }
        btn_done.setOnClickListener {

            changeStatus(model.data)
        }
    }

    private fun changeStatus(data: OrderStateModel.Data?) {

    }

    private fun configureToolbar() {
        // The inner Toolbar of the included toolbar layout becomes the action bar.
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))

        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.order_state)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
    }

    private fun initComponent() {
        // Without extras, orderId stays 0 and is still sent in the request.
        if (intent.extras != null)
            orderId = intent.extras!!.getInt("ORDER_ID")

        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()

        // Every stage starts hidden, so only a fetched status can reveal one.
        stateOne(View.GONE)
        stateSecond(View.GONE)
        stateThird(View.GONE)
    }

    private fun stateOne(visibility: Int) {
        iv_state_first.visibility = visibility
        tv_head_state_first.visibility = visibility
        tv_time_state_first.visibility = visibility
    }

    /**
     * Besides its icon and texts, this stage also toggles the line that joins it to the stage
     * before.
     */
    private fun stateSecond(visibility: Int) {
        line_state_second.visibility = visibility
        iv_state_second.visibility = visibility
        tv_head_state_second.visibility = visibility
        tv_time_state_second.visibility = visibility
    }

    /**
     * Unlike the first two stages, this one has no time text to toggle.
     */
    private fun stateThird(visibility: Int) {
        line_state_third.visibility = visibility
        iv_state_third.visibility = visibility
        tv_head_state_third.visibility = visibility
    }


    override fun hideInputType() = false

    override fun getLayoutRes() = R.layout.activity_order_state

    override fun fullScreen() = false

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending request, so its callbacks never touch views after the
        // activity is destroyed.
        compositeDisposable.dispose()
    }
}
