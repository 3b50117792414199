/*
 * Shows the signed-in user's cart orders in a list and opens CartDetailActivity with the tapped
 * order's id as ORDER_ID. onViewCreated builds the loading dialog and adapter first. It then
 * either shows the empty state for user type 0 or calls fetchData. That request runs on the io
 * scheduler, answers on the main thread, and keeps the dialog up from subscription until it ends.
 * The subscription is kept in compositeDisposable and disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.ui.activity.CartDetailActivity
import com.brareto.zoomclient.ui.adapter.CartAdapter

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_cart.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class CartFragment : BasicFragment() {
    private lateinit var cartAdapter: CartAdapter
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog

    companion object {
        fun newInstance(): CartFragment {
            return CartFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built before fetchData runs, since doOnSubscribe shows it and doFinally dismisses it,
        // also when the request is disposed.
        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()
        cartAdapter = CartAdapter {
            startActivity(activity!!.intentFor<CartDetailActivity>().putExtras(Bundle().apply {
                putInt("ORDER_ID", it.id)
            }))
        }
        rv_cart.layoutManager = LinearLayoutManager(activity!!)
        rv_cart.adapter = cartAdapter

        // a visitor has no cart
        if (repository.globalPreference.userType == 0) showNoCart() else fetchData()
    }

    private fun fetchData() {
        // Reached only when userType is not 0. Both !! expect a stored user with an id; a null in
        // either place throws before any request is made.
        compositeDisposable.add(
                repository.api.cart(repository.globalPreference.user.data!!.id!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doFinally { alertDialog.dismiss() }
                        .subscribe({
                            // A value of "1" marks success; any other value shows the response's
                            // key as the error text. A successful reply with no orders gets the
                            // empty-state view instead of an empty list.
                            if (it.value == "1") {
                                if (it.data.orders.isEmpty()) {
                                    showNoCart()
                                } else {
                                    cartAdapter.swapData(it.data.orders)
                                }
                            } else {
                                Toasty.error(activity!!, it.key, Toast.LENGTH_SHORT, true).show()
                            }
                        }, {
                            // Any error, network or otherwise, is logged and shown as the
                            // connection message.
                            Timber.wtf(it)
                            Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                        })
        )
    }

    private fun showNoCart() {
        rv_cart.visibility = View.GONE
        tv_no_cart.visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
