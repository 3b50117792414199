/*
 * Sends the entered email to the server's forget-password endpoint. When the server accepts it,
 * the screen opens ResetPasswordActivity with that email and closes itself. init builds a
 * non-cancelable loading dialog and wires the send button, which checks connectivity first. The
 * request runs on the IO scheduler with its results on the main thread. Its subscription is kept
 * in compositeDisposable, which onDestroy disposes.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.utils.Utils
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_forget_password.*
import org.jetbrains.anko.intentFor
import timber.log.Timber

class ForgetPasswordActivity : BaseActivity() {

  lateinit var alertDialog: AlertDialog

  val compositeDisposable = CompositeDisposable()

  override fun init(savedInstanceState: Bundle?) {
    alertDialog = SpotsDialog.Builder().setContext(this)
      .setMessage(getString(R.string.loading))
      .setCancelable(false)
      .build()

    btn_send.setOnClickListener {
      if (Utils.isNetworkAvailable(this)) {
        startResetPassword()
      } else {
        Toasty.warning(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
      }
    }
  }

  private fun startResetPassword() {
    // The email must be non-empty according to checkError and well formed according to checkEmail
    // before any request goes out.
    if (Utils.checkError(et_email) && Utils.checkEmail(et_email)) {
      alertDialog.show()
      compositeDisposable.add(
        repository.api.forgetPassword(
          repository.globalPreference.appLanguage,
          et_email.text.toString()
        )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .doOnSubscribe { alertDialog.show() }
          .doOnTerminate { alertDialog.dismiss() }
          .subscribe({
            if (it.value == "1") {
              alertDialog.dismiss()
              startActivity(
                intentFor<ResetPasswordActivity>().putExtras(Bundle().apply {
                  // The email is passed under the key "email" so that the reset screen can read
                  // it.
                  putString("email", et_email.text.toString())
                })
              )
              // Finishing here removes this screen from the back stack, so pressing back on the
              // reset screen does not return to it.
              finish()
            } else {
              alertDialog.hide()
              // When the server rejects the request, its own msg text is shown to the user.
              Toasty.error(this, it.msg, Toast.LENGTH_SHORT, true).show()
            }
          }) { throwable ->
            Timber.wtf(throwable)
            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
          }
      )
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    compositeDisposable.dispose()
  }

  override fun fullScreen(): Boolean {
    return true
  }

  override fun getLayoutRes(): Int {
    return R.layout.activity_forget_password
  }

  override fun hideInputType(): Boolean {
    return true
  }

}
