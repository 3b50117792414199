/*
 * Loads text from the repository's Condition API call in the stored app language and shows it in a
 * text view, with a loading dialog while the request runs. init builds that dialog before
 * fetchData runs, because fetchData shows it straight away. The call runs on the IO scheduler and
 * its result is handled on the main thread. The subscription sits in a CompositeDisposable that is
 * disposed in onDestroy.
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

import kotlinx.android.synthetic.main.activity_condition.*

import timber.log.Timber

class ConditionActivity : BaseActivity() {
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    override fun init(savedInstanceState: Bundle?) {
        // This must be built before fetchData, because the lateinit dialog throws if it is read
        // before it is assigned.
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setMessage(getString(R.string.loading)).build()
        setupToolbarConfig()
        fetchData()
    }

    private fun fetchData() {
        alertDialog.show()
        compositeDisposable.add(
            repository.api.Condition(
                repository.globalPreference.appLanguage
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // The dialog is dismissed first in both callbacks, so the spinner closes
                    // whatever the outcome.
                    alertDialog.dismiss()
                    // A value of "1" means success; any other value shows the response key as an
                    // error toast, and a null data or key here throws.
                    if (it.value=="1"){
                        tv_condition.text = it.data!!
                    }else{
                        Toasty.error(this, it.key!!, Toast.LENGTH_SHORT, true).show()
                    }
                },{
                    // Network or parsing failures are logged and shown as a generic connection
                    // message.
                    alertDialog.dismiss()
                    Timber.wtf(it)
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }

    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.condition)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops any request still pending, so its callbacks never reach this activity's
        // views after it is destroyed.
        compositeDisposable.dispose()
    }
    override fun getLayoutRes(): Int {
        return R.layout.activity_condition
    }

    override fun hideInputType(): Boolean {
        return false

    }

    override fun fullScreen(): Boolean {
        return false
    }
}
