/*
 * Shows a screen that lists bank accounts loaded from the API and opens a bank transfer dialog
 * when continue is pressed. init first reads the intent extras and builds the loading dialog, then
 * sets up the toolbar and the list, and only then fetches data. fetchData's callbacks use both the
 * dialog and the adapter, so both must exist before it runs. Cart details read from the intent are
 * passed on unchanged to the dialog under the same keys. The request is held in a
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.ui.adapter.BankAccountAdapter
import com.brareto.zoomclient.ui.dialog.BankTransfer

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_bank_accounts.*
import kotlinx.android.synthetic.main.activity_bank_accounts.view.*

import timber.log.Timber

class BankAccountsActivity : BaseActivity() {
    override fun fullScreen() = false
    override fun getLayoutRes() = R.layout.activity_bank_accounts
    override fun hideInputType() = false

    /**
     * Built in initialComponent. doOnSubscribe shows it and doOnTerminate hides it.
     */
    private lateinit var alertDialog: AlertDialog
    private lateinit var bankAccountAdapter: BankAccountAdapter
    var adrs : String = ""
    /**
     * When true, adrs, latLng and orderId are filled from the extras. When false, latLng is never
     * set, so it may only be read on the cart path.
     */
    var isCart = false
    lateinit var latLng: LatLngModel
    var orderId = 0

    private val compositeDisposable = CompositeDisposable()

    override fun init(savedInstanceState: Bundle?) {
        // Order matters: this call and configureRecycler create the dialog and the adapter that
        // fetchData uses.
        initialComponent()
        configureToolbar()
        configureRecycler()
        fetchData()

        btn_continue.setOnClickListener { v -> showTransferDialog()}
    }

    private fun initialComponent() {
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        if (intent.extras != null) {
            isCart = intent.extras!!.getBoolean("IS_CART")
            if (isCart){
                // On a cart launch, the !! calls throw if Location or LatLng is missing from the
                // extras.
                adrs = intent.extras!!.getString("Location")!!
                latLng = intent.extras!!.getParcelable<LatLngModel>("LatLng")!!
                orderId = intent.extras!!.getInt("ORDER_ID")
            }
        }
    }

    private fun showTransferDialog() {
        val transfer = BankTransfer()
        val args = Bundle()
        args.putBoolean("IS_CART", isCart)
        // These keys match the ones read in initialComponent, so the dialog gets the same cart
        // values this screen received.
        if (isCart){
            args.putParcelable("LatLng", latLng)
            args.putString("Location", adrs)
            args.putInt("ORDER_ID", orderId)
        }
        transfer.arguments = args
        transfer.show(supportFragmentManager, "BANK_TRANSFER")
    }

    private fun fetchData() {
        compositeDisposable.add(
                repository.api.bankAccounts()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe({ model ->
                            if (model.value == "1"){
                                // Null entries are removed before the list reaches the adapter.
                                bankAccountAdapter.swapData(model.data!!.filterNotNull())
                            }
                        }, { throwable ->
                            Timber.wtf(throwable)
                        })
        )
    }

    private fun configureRecycler() {
        rv_bank_accounts.layoutManager = LinearLayoutManager(this)
        bankAccountAdapter = BankAccountAdapter()
        rv_bank_accounts.adapter = bankAccountAdapter
    }

    private fun configureToolbar() {
        setSupportActionBar(toolbar.toolbar_back)
        toolbar.tv_name.text = getString(R.string.bank_accounts)
        toolbar.iv_back.setOnClickListener { super@BankAccountsActivity.onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request still in progress, so its callbacks do not run after the
        // activity is destroyed.
        compositeDisposable.dispose()
    }
}
