/*
 * Shows the stored user's wallet balance and opens a payment dialog for adding to it. init sets up
 * the toolbar, builds a loading dialog, starts fetchData and wires btn_add_to_wallet. fetchData
 * requests repository.api.balance with the user id on the io scheduler and handles the result on
 * the main thread. The loading dialog is shown when the request subscribes and dismissed when it
 * terminates. The subscription is held in compositeDisposable and disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.dialog.PaidDialog
import dmax.dialog.SpotsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_wallet.*
import timber.log.Timber

class WalletActivity : BaseActivity() {


    override fun getLayoutRes(): Int = R.layout.activity_wallet

    override fun init(savedInstanceState: Bundle?) {
        setupToolbarConfig()
        // This must be assigned before fetchData runs, because doOnSubscribe calls show on this
        // lateinit field, and reversing the order throws UninitializedPropertyAccessException.
        // Unlike the suggestion screen's dialog, cancelable is left at the builder default.
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setMessage(getString(R.string.loading))
            .build()
        fetchData()
        btn_add_to_wallet.setOnClickListener { startPaidDialog() }
    }

    private val compositeDisposable = CompositeDisposable()

    private lateinit var alertDialog: AlertDialog

    override fun hideInputType(): Boolean = false

    private fun fetchData() {
        compositeDisposable.add(
            repository.api.balance(repository.globalPreference.user.data!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    alertDialog.show()
                }.doOnTerminate {
                    // doOnTerminate runs after both success and error, so the dialog closes either
                    // way.
                    alertDialog.dismiss()
                }.subscribe({
                    // A value other than "1" leaves tv_balance unchanged, and on "1" data is
                    // force-unwrapped.
                    if (it.value == "1")
                        tv_balance.text = it.data!!.toString()
                }, {
                    // Failures are only logged, and the user sees no message.
                    Timber.wtf(it)
                })
        )
    }

    private fun startPaidDialog() {
        val paidFragment = PaidDialog()
        val bundle = Bundle()
        // The dialog receives IS_CART set to false in its arguments and is shown under the tag
        // PAID_METHOD.
        bundle.putBoolean("IS_CART", false)
        paidFragment.arguments = bundle
        paidFragment.show(supportFragmentManager, "PAID_METHOD")
    }

    override fun fullScreen(): Boolean = false

    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.wallet)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops a pending balance request from updating views after the activity is
        // destroyed.
        compositeDisposable.dispose()

    }

}
