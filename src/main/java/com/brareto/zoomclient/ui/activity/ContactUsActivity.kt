/*
 * Sends a name, email and message from the user to the server's contact endpoint and shows the
 * outcome as a toast. init builds the loading dialog, sets up the toolbar and wires the send
 * button, which checks connectivity before calling startContactUs. The request runs on the IO
 * scheduler and its result is handled on the main thread. The subscription is held in
 * compositeDisposable so that onDestroy can dispose it and no callback reaches this activity's
 * views after it is destroyed.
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
import kotlinx.android.synthetic.main.activity_contact_us.*
import timber.log.Timber

class ContactUsActivity : BaseActivity() {

  lateinit var alertDialog: AlertDialog

  private val compositeDisposable = CompositeDisposable()
  override fun init(savedInstanceState: Bundle?) {
    alertDialog = SpotsDialog.Builder().setContext(this)
      .setMessage(getString(R.string.loading))
      .setCancelable(false)
      .build()

    setToolbarConfig()

    btn_send.setOnClickListener {
      if (Utils.isNetworkAvailable(this)) {
        startContactUs()
      } else {
        Toasty.warning(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
      }
    }
  }

  private fun startContactUs() {
    // All three fields must pass Utils.checkError and the email must also pass Utils.checkEmail.
    // Because && short-circuits, the checks stop at the first failure and no request is sent.
    if (Utils.checkError(et_name) && Utils.checkError(et_email) && Utils.checkError(et_msg) && Utils.checkEmail(et_email)) {
      compositeDisposable.add(
        repository.api.contactUs(
          repository.globalPreference.appLanguage,
          et_name.text.toString(),
          et_email.text.toString(),
          et_msg.text.toString()
        )
          .subscribeOn(Schedulers.io())
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe({ model ->
            alertDialog.dismiss()
            // The server reports success with a value of "1". Any other value shows model.key as
            // the error text.
            if (model.value == "1") {
              Toasty.success(this, getString(R.string.msg_snd_scfly), Toast.LENGTH_SHORT, true).show()
              // The fields are cleared only on success, so a failed attempt keeps the user's input
              // for another try.
              et_name.setText("")
              et_email.setText("")
              et_msg.setText("")
            } else {
              Toasty.error(this, model.key!!, Toast.LENGTH_SHORT, true).show()
            }
          }) { throwable ->
            Timber.wtf(throwable)
            // Every stream error, whatever its cause, shows the same check-internet message, and
            // the throwable itself is only logged.
            Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
          }
      )
    }
  }

  private fun setToolbarConfig() {
    setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
    toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.contact_us)

    toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
      // This calls the base class's back handling directly, so any onBackPressed override in this
      // class is skipped.
      super.onBackPressed()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    compositeDisposable.dispose()
  }

  override fun fullScreen(): Boolean {
    return false
  }

  override fun getLayoutRes(): Int {
    return R.layout.activity_contact_us
  }

  override fun hideInputType(): Boolean {
    return true
  }

}
