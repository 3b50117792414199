/*
 * Shows one order's cart for a shop, lets the user change item amounts or remove items, and sends
 * the final amounts to the server. init sets up the loading dialog and adapter first, then the
 * toolbar, then loads the cart. The loaded ads fill both the adapter and orderModels, a parallel
 * list kept at the same indices; the adapter callbacks edit orderModels and updateOrder sends it
 * as JSON. All requests share one loading dialog and one CompositeDisposable, which is disposed in
 * onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.CartDetailModel
import com.brareto.zoomclient.data.model.UpdateOrderModel
import com.brareto.zoomclient.ui.adapter.CartDetailAdapter
import com.google.gson.Gson

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_cart_detail.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class CartDetailActivity : BaseActivity(){
    override fun getLayoutRes(): Int {
        return R.layout.activity_cart_detail
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }
    private lateinit var cartDetailAdapter: CartDetailAdapter
    var orderId:Int = 0
    val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    private val orderModels:MutableList<UpdateOrderModel> = ArrayList()
    /**
     * initialComponent must run before fetchData, because fetchData's doOnSubscribe shows
     * alertDialog and its success handler uses cartDetailAdapter, and both are lateinit.
     */
    override fun init(savedInstanceState: Bundle?) {
        initialComponent()
        configToolbar()
        fetchData()

        btn_next.setOnClickListener {
            updateOrder()
        }
    }

    private fun updateOrder() {
        // Sends the user id, orderId and the current orderModels as a JSON array. A response value
        // of "1" opens the purchase confirmation for this order. Any other value shows the
        // server's message, and a failed request shows the check-internet message.
        compositeDisposable.add(repository.api.updateCart(repository.globalPreference.user?.data!!.id,orderId, Gson().toJson(orderModels))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe({ model ->
                    if (model.value == "1"){
                      //updated
                        startActivity(intentFor<CartConfirmPurchaseActivity>().putExtras(Bundle().apply {
                            putInt("ORDER_ID", orderId)
                            putBoolean("IS_WAITING", false)
                        }))
                    }else{
                      //error
                        Toasty.error(this, model.msg.toString(), Toast.LENGTH_SHORT, true).show()
                    }
                }){ error ->
                    Timber.wtf(error)
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
    }

    private fun fetchData(){
        compositeDisposable.add(repository.api.cartDetail(repository.globalPreference.user?.data!!.id,orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe({ model ->
                    if (model.value == "1"){
                        Timber.wtf(model.data!!.name)
                        // Only a response value of "1" changes anything; any other value leaves
                        // the screen empty without a message.
                        tv_shop_name.text = model.data!!.name
                        cartDetailAdapter.swapData(model.data!!.ads as MutableList<CartDetailModel.Data.Ad>)
                        // Adds one UpdateOrderModel (id, amount) per ad in adapter order, so
                        // orderModels[i] matches adapter item i; for three ads the indices are 0
                        // to 2. An empty ads list gives the range 0..-1, so the loop does not run.
                        for(i in 0..(model.data!!.ads!!.size - 1)){
                            orderModels.add(UpdateOrderModel(model.data!!.ads!![i]!!.id,model.data!!.ads!![i]!!.amount))
                        }
                    }
                }){ error -> Timber.wtf(error) })
    }

    private fun initialComponent() {
        if (intent.extras != null) {
            // Without extras, orderId stays 0 and that value is sent to the server.
            orderId = intent.extras!!.getInt("ORDER_ID")

        }
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        // The first callback replaces the entry at position with the edited model, which keeps the
        // size of orderModels and its index alignment unchanged.
        cartDetailAdapter = CartDetailAdapter({ model, position ->
            orderModels.removeAt(position)
            orderModels.add(position,model)

        },{
            // The second callback asks the server to remove the ad. Only on value "1" is the item
            // dropped at the same position from both the adapter data and orderModels, keeping
            // them aligned. Removing the last item opens MainActivity with MAIN_CART set.
            model: CartDetailModel.Data.Ad, position: Int ->
            compositeDisposable.add(repository.api.removeFromCart(repository.globalPreference.user!!.data!!.id,model.id!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe { alertDialog.show() }
                    .doOnTerminate { alertDialog.dismiss() }
                    .subscribe({ reportModel ->
                        if (reportModel.value == "1") {
                            cartDetailAdapter.data.removeAt(position)
                            orderModels.removeAt(position)
                            cartDetailAdapter.notifyDataSetChanged()
                            if (cartDetailAdapter.data.isEmpty()){
                                startActivity(intentFor<MainActivity>().putExtras(Bundle().apply {
                                    putBoolean("MAIN_CART", true)
                                }))
                            }
                        }
                    }) { throwable -> Timber.wtf(throwable) })
        })
        // Lays the cart items out in two columns.
        rv_cart_detail.layoutManager = GridLayoutManager(this,2)

        rv_cart_detail.adapter = cartDetailAdapter
    }

    private fun configToolbar() {
        setSupportActionBar(toolbar.findViewById(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.order_detail)
        toolbar.findViewById<ImageView>(R.id.iv_back)
                .setOnClickListener { super.onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending requests, so their callbacks do not reach views after the
        // activity is destroyed.
        compositeDisposable.dispose()
    }
}
