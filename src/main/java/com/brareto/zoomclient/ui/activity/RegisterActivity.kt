/*
 * Registration screen that validates the form, needs a location and sends the sign-up request. The
 * location comes from the first value of the CurrentLocation observer, or from coordinates
 * returned by SelectLocationActivity, which overwrite it. startRegister runs only after a network
 * check, then walks a chain of field checks. It builds an address string from two address elements
 * of that location and calls the register API off the main thread. On success the task stack is
 * replaced with LoginActivity; other outcomes dismiss the loading dialog and show a toast.
 */
package com.brareto.zoomclient.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.location.CurrentAddress
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.utils.Utils
import com.google.gson.Gson

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class RegisterActivity : BaseActivity() {

    /**
     * Set either by the first observer emission or by the picker result; it stays uninitialized
     * until one of them fires, which startRegister checks for.
     */
    lateinit var location: Location
    lateinit var address: CurrentAddress
    lateinit var alertDialog: AlertDialog

    override fun fullScreen(): Boolean = true

    override fun hideInputType(): Boolean = true

    override fun getLayoutRes(): Int = R.layout.activity_register

    override fun init(savedInstanceState: Bundle?) {
        // Loading dialog that cannot be cancelled; it is shown just before the request, and both
        // the success and error callbacks dismiss it.
        alertDialog = SpotsDialog.Builder()
            .setContext(this)
            .setMessage(getString(R.string.loading))
            .setCancelable(false)
            .build()

        CurrentLocation.getInstance(this)
            .observe(this, Observer {
                // Only the first emission is taken, so later updates are ignored and never
                // override a location already chosen in the picker.
                if (!::location.isInitialized) {
                    location = it!!
                    Timber.wtf(Gson().toJson(location.latitude.toString() + " " + location.longitude.toString()))
                }
            })

        // Uses the app language from preferences, the same value sent with the register call.
        address = CurrentAddress(this,
            repository.globalPreference.appLanguage)

        btn_location.setOnClickListener {
            startActivityForResult(
                Intent(this@RegisterActivity, SelectLocationActivity::class.java)
                , REQUEST_CODE
            )
        }

        btn_register.setOnClickListener {
            // Network availability is checked before any field validation, so an offline user gets
            // only the internet warning.
            if (Utils.isNetworkAvailable(this@RegisterActivity))
                startRegister()
            else {
                Toasty.warning(this@RegisterActivity, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true)
                    .show()
            }
        }
    }

    /**
     * Holds the register subscription so onDestroy can dispose it and no callback runs against a
     * destroyed activity.
     */
    val compositeDisposable = CompositeDisposable()

    private fun startRegister() {
        // Each check must return true for the next to run; the first one that fails ends
        // startRegister without any request or message from this method.
        if (Utils.checkError(et_name))
            if (Utils.checkError(et_phone))
                if (Utils.checkError(et_email))
                    if (Utils.checkError(et_pass))
                        if (Utils.checkError(et_conf_pass))
                            if (Utils.checkPhoneSize(et_phone))
                                if (Utils.checkPasswordSize(et_pass))
                                    if (Utils.checkEmail(et_email))
                                        if (Utils.checkMatch(et_pass, et_conf_pass)) {
                                            // Registration needs coordinates, from either the
                                            // observer or the picker.
                                            if (!::location.isInitialized) {
                                                Toasty.warning(this, getString(R.string.should_detect_location), Toast.LENGTH_SHORT, true).show()
                                                return
                                            }
                                            // This local value shadows the address field, so the
                                            // field is reached through this.address; elements 3
                                            // and 1 are joined by two spaces, matching the text
                                            // shown on btn_location.
                                            val address = this.address.getAddressElement(3, location) +
                                                    "  " + this.address.getAddressElement(1, location)

                                            alertDialog.show()

                                            // The request runs on the IO scheduler and results
                                            // come back on the main thread, because both callbacks
                                            // touch the dialog and start activities.
                                            compositeDisposable.add(
                                                repository.api
                                                    .register(
                                                        repository.globalPreference.appLanguage,
                                                        et_name.text.toString(),
                                                        et_phone.text.toString(),
                                                        et_email.text.toString(),
                                                        et_pass.text.toString(),
                                                        address,
                                                        location.latitude,
                                                        location.longitude
                                                    )
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe({
                                                        // The string "1" in value counts as success; any
                                                        // other value shows the server's msg as an error
                                                        // toast.
                                                        if (it.value == "1") {
                                                            alertDialog.dismiss()
                                                            // NEW_TASK with CLEAR_TASK clears the stack, so Back
                                                            // from login cannot return to this screen.
                                                            startActivity(
                                                                intentFor<LoginActivity>()
                                                                    .newTask()
                                                                    .clearTask()
                                                            )
                                                            finish()
                                                        } else {
                                                            alertDialog.dismiss()
                                                            Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true)
                                                                .show()
                                                        }
                                                    }, {
                                                        // Any stream error, not only a network failure, ends
                                                        // here with the internet message.
                                                        alertDialog.dismiss()
                                                        Timber.wtf(it)
                                                        Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                                                    })
                                            )
                                        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result for this request code that carries the picker's RESULT_CODE is handled; a
        // cancelled pick leaves the location unchanged.
        if (requestCode == REQUEST_CODE && resultCode == SelectLocationActivity.RESULT_CODE) {
            // A fresh Location is created when neither the observer nor an earlier pick has set
            // one.
            if (!::location.isInitialized) location = Location("")
            // The current coordinate is the default, so a missing extra keeps the previous value.
            location.latitude = data!!.getDoubleExtra("lat", location.latitude)
            location.longitude = data.getDoubleExtra("lng", location.longitude)

            btn_location.text = address.getAddressElement(3, location) + "  " +
                    address.getAddressElement(1, location)

            Timber.wtf(Gson().toJson(location.latitude.toString() + " " + location.longitude.toString()))

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    /**
     * Pairs startActivityForResult in init with the check in onActivityResult.
     */
    val REQUEST_CODE = 30
}
