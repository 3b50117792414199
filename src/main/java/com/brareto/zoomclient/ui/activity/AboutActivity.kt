/*
 * Shows the app's about text in the user's chosen language. On init it builds a loading dialog,
 * sets the toolbar title and back button, then requests the about content on an IO thread and
 * shows the reply on the main thread. The subscription is held in a CompositeDisposable that
 * onDestroy disposes.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_about.*
import kotlinx.android.synthetic.main.activity_about.view.*

import timber.log.Timber

class AboutActivity : BaseActivity() {
    override fun fullScreen() = false
    override fun getLayoutRes() = R.layout.activity_about
    override fun hideInputType() = false

    private lateinit var alertDialog: AlertDialog
    private val compositeDisposable = CompositeDisposable()

    override fun init(savedInstanceState: Bundle?) {
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        setUpToolbarConfig()
        fetchData()
    }

    private fun fetchData() {
        // Holding the subscription here lets onDestroy cancel it, so a late reply does not touch
        // views of a destroyed activity.
        compositeDisposable.add(
                repository.api.About(repository.globalPreference.appLanguage)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ model ->
                            if (model.value == "1"){
                                // A value of "1" counts as success and its data becomes the about
                                // text; any other value shows model.key as an error toast.
                                abt_txt.text = model.data!!
                            }else{
                                Toasty.error(this, model.key!!, Toast.LENGTH_SHORT, true).show()
                            }
                        }, { throwable ->
                            Timber.wtf(throwable)
                        })
        )
    }

    /**
     * it set some of configurations related to toolbar
     */
    private fun setUpToolbarConfig() {
        setSupportActionBar(toolbar.toolbar_back)
        toolbar.tv_name.text = getString(R.string.about)
        // Calls the superclass onBackPressed directly, bypassing any override in this class.
        toolbar.iv_back.setOnClickListener { super@AboutActivity.onBackPressed() }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
