/*
 * Signs a user in with phone and password, or lets them continue as a visitor. init builds a
 * non-cancelable loading dialog, starts fetching the Firebase instance token in the background,
 * and wires the buttons. The login button runs field checks, then makes an RxJava login call on
 * the IO scheduler with results delivered on the main thread. On success the user type and the
 * returned model go to the shared preference, and MainActivity replaces the whole task. The server
 * message is shown for a rejected login, while other errors are only logged.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.utils.Utils
import com.google.firebase.iid.FirebaseInstanceId

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_login.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class LoginActivity : BaseActivity() {

    lateinit var alertDialog: AlertDialog
    val compositeDisposable = CompositeDisposable()
    /**
     * Filled asynchronously by the Firebase callback, so a login sent before that callback
     * completes carries the empty string.
     */
    var token:String = ""

    override fun getLayoutRes(): Int {
        return R.layout.activity_login
    }

    override fun init(savedInstanceState: Bundle?) {
        alertDialog = SpotsDialog.Builder().setContext(this)
            .setMessage(getString(R.string.loading))
            .setCancelable(false).build()

        // A failed fetch leaves token empty rather than blocking login.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener {

            if (it.isSuccessful) {
                 token = it.result!!.token!!
            }
        }

        tv_register.setOnClickListener {
            startActivity(intentFor<RegisterActivity>())
        }
        tv_forget_pass.setOnClickListener {
            startActivity(intentFor<ForgetPasswordActivity>())

        }
        btn_login.setOnClickListener {
            // Without a network only a warning toast appears, and no request is made.
            if (Utils.isNetworkAvailable(this))
                startLogin()
            else
                Toasty.warning(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
        }
        btn_visitor.setOnClickListener {
            // User type 0 marks a visitor, in contrast to the 1 stored after a successful login.
            repository.globalPreference.setUserType(0)
            // newTask plus clearTask removes this screen and anything under it, so pressing back
            // does not return to login.
            startActivity(intentFor<MainActivity>().newTask().clearTask())
            finish()
        }
    }

    private fun startLogin() {
        // The checks run in order, and the first one that returns false stops the login before the
        // dialog opens.
        if (!Utils.checkError(et_phone)) return
        if (!Utils.checkError(et_pass)) return
        if (!Utils.checkPhoneSize(et_phone)) return

        alertDialog.show()

        // Adding the subscription here lets onDestroy dispose it, so a response arriving after the
        // activity is gone does not reach these callbacks.
        compositeDisposable.add(
            repository.api.login(
                repository.globalPreference.appLanguage,
                et_phone.text.toString(),
                et_pass.text.toString(),token,"android"
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { model: LoginModel ->
                        alertDialog.dismiss()
                        // Only a value of "1" counts as success; any other value shows the
                        // server's msg as an error toast.
                        if (model.value == "1") {
                            alertDialog.dismiss()
                            repository.globalPreference.setUserType(1)
                            // The returned model is persisted before navigating away.
                            repository.globalPreference.login(model)
                            Toasty.success(this,getString(R.string.lgn_scfly),Toast.LENGTH_SHORT,true).show()
                            startActivity(intentFor<MainActivity>().newTask().clearTask())
                            finish()
                        } else {
                            alertDialog.dismiss()
                            Toasty.error(this, model.msg!!, Toast.LENGTH_SHORT, true).show()
                        }
                    },
                    { t: Throwable? ->
                        alertDialog.dismiss()
                        // Request errors only dismiss the dialog and get logged, and the user sees
                        // no message.
                        Timber.wtf(t)
                    })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun hideInputType(): Boolean {
        return true
    }

    override fun fullScreen(): Boolean {
        return true
    }

}
