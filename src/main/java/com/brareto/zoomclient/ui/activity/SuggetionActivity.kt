/*
 * Lets the logged-in user send a free-text message through repository.api.complaint, along with
 * the stored name and email. A tap on btn_send checks the network first, then validates et_msg
 * with Utils.checkError. If it passes, the screen shows a loading dialog and runs the request on
 * the io scheduler, handling the result on the main thread. A value of "1" shows a success toast
 * and clears the field, and any other value shows the server's msg as an error. Every subscription
 * goes into compositeDisposable, which onDestroy disposes.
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
import com.brareto.zoomclient.utils.Utils
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_suggetion.*
import timber.log.Timber

class SuggetionActivity : BaseActivity(){

    lateinit var alertDialog: AlertDialog
    private val compositeDisposable = CompositeDisposable()

    override fun getLayoutRes(): Int = R.layout.activity_suggetion

    override fun init(savedInstanceState: Bundle?) {
        // The dialog cannot be cancelled, so the user cannot close it while a request runs, and
        // both subscribe callbacks dismiss it.
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setMessage(getString(R.string.loading))
            .setCancelable(false).build()
        setToolbarConfig()
        btn_send.setOnClickListener {
            // When offline, the click only shows a warning toast and sends nothing.
            if (Utils.isNetworkAvailable(this)){
                sendSuggest()
            }else Toasty.warning(this, getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()

        }
    }

    override fun fullScreen(): Boolean = false

    override fun hideInputType(): Boolean = true


    private fun setToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.ssuggstions)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
    }


    private fun sendSuggest(){
        // Nothing happens unless Utils.checkError(et_msg) returns true.
        if (Utils.checkError(et_msg)){
            alertDialog.show()
                // The name and email are force-unwrapped, so a stored user whose data, name or
                // email is null throws NullPointerException here before any request starts.
                compositeDisposable.add(
                    repository.api.complaint(
                        repository.globalPreference.user.data!!.name!!,
                        repository.globalPreference.user.data!!.email!!,
                        et_msg.text.toString()
                    )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            alertDialog.dismiss()
                            // Success means the string "1". For any other value, msg is
                            // force-unwrapped for the error toast.
                            if (it.value == "1") {
                               Toasty.success(this, getString(R.string.msg_snd_scfly),Toast.LENGTH_SHORT,
                                   true).show()

                                // The field is cleared only after a success, so after a failure
                                // the text stays for a retry.
                                et_msg.setText("")
                            } else Toasty.error(this, it.msg!!,Toast.LENGTH_SHORT,true)
                                .show()
                        },
                            { throwable ->
                                Timber.wtf(throwable)
                                // Errors are only logged, with no toast, but the dialog is still
                                // dismissed so the screen is not left blocked.
                                alertDialog.dismiss()
                            })
                )

        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a pending request, so its callbacks do not reach the views of a
        // destroyed activity.
        compositeDisposable.dispose()
    }
}
