/*
 * Lets a user set a new password using a verification code, for the email passed in the launching
 * intent. init reads the email, builds a non-cancelable loading dialog and wires the confirm
 * button. startResetPassword validates the fields, calls the reset API on an IO thread and handles
 * the reply on the main thread. A reply value of "1" opens LoginActivity in a fresh task; any
 * other reply or an error shows a toast. The request is held in compositeDisposable, which
 * onDestroy disposes.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.utils.Utils

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_reset_password.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

@Suppress("DEPRECATION")
class ResetPasswordActivity : BaseActivity() {
    val compositeDisposable = CompositeDisposable()
    lateinit var alertDialog: AlertDialog
    lateinit var mail :String
    override fun getLayoutRes(): Int =
        R.layout.activity_reset_password

    override fun init(savedInstanceState: Bundle?) {

        if (intent.extras != null)
            // Stored for the reset request; the !! throws if the extras hold no "email" string.
            mail = intent.extras!!.getString("email")!!

        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading))
                .setCancelable(false).build()

        btn_confirm.setOnClickListener {
            // Connectivity is checked before any field validation, so with no network the user
            // sees only the warning toast.
            if (Utils.isNetworkAvailable(this)) {
                startResetPassword()
            } else {
                Toasty.warning(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }
        }
    }

    private fun startResetPassword() {
        // The checks run in order and stop at the first one that fails, so the request is sent
        // only when all five pass.
        if (!Utils.checkError(et_ver_code)) {
            return
        }

        if (!Utils.checkError(et_new_pass)) {
            return
        }

        if (!Utils.checkError(et_conf_pass)) {
            return
        }

        if (!Utils.checkPasswordSize(et_new_pass)) {
            return
        }

        if (!Utils.checkMatch(et_new_pass, et_conf_pass)) {
            return
        }
        alertDialog.show()
        compositeDisposable.add(repository.api.resetPassword(repository.globalPreference.appLanguage,
                et_ver_code.text.toString(), et_new_pass.text.toString(), mail)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doOnTerminate { alertDialog.dismiss() }
                .subscribe({ it: MainResponseModel ->
                    run {
                        // A value of "1" marks success: the reply's key becomes the toast text,
                        // while on failure its msg is shown, and either !! throws if that field is
                        // null.
                        if (it.value.equals("1")) {
                            alertDialog.dismiss()
                            Toasty.success(this@ResetPasswordActivity, it.key!!, Toast.LENGTH_SHORT, true).show()
                            // newTask plus clearTask starts LoginActivity in a cleared task, so
                            // Back cannot return to this screen or the ones before it.
                            startActivity(intentFor<LoginActivity>().newTask().clearTask())
                            finish()

                        } else {
                            alertDialog.dismiss()
                            Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()

                        }
                    }
                }, {
                    // Request or parsing errors are logged and shown with the same connectivity
                    // message as the offline case.
                    Timber.wtf(it)
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request still in flight, so its callbacks don't touch this destroyed
        // activity's views.
        compositeDisposable.dispose()
    }

    override fun fullScreen(): Boolean = true

    override fun hideInputType(): Boolean = true
}
