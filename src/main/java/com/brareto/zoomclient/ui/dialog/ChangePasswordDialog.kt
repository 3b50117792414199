/*
 * Lets the signed-in user change their password from a transparent dialog. Pressing save checks
 * for a network connection, runs the field checks in order and then sends the request on an IO
 * thread, handling the result on the main thread. A spinner dialog built at view creation is shown
 * while the request runs. The user id comes from the stored global preference, and each request is
 * held in a CompositeDisposable that is disposed when the fragment is destroyed.
 */
package com.brareto.zoomclient.ui.dialog

import android.app.AlertDialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.utils.Utils
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_change_password.*
import timber.log.Timber

class ChangePasswordDialog : BaseDialogFragment() {

    /**
     * Holds every password request started by changePass so that onDestroy can dispose of any that
     * are still pending.
     */
    private val compositeDisposable = CompositeDisposable()
    /**
     * Set in onViewCreated. changePass reads user.id, so it must not run before then.
     */
    private lateinit var user: LoginModel.Data
    private lateinit var alertDialog: AlertDialog


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_change_password, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Built once per view. The request's doOnSubscribe and doOnTerminate calls show and
        // dismiss it, so it covers only the time the call is in flight.
        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()


        // The !! throws if no user data is stored, so this dialog assumes a logged-in session.
        user = repository.globalPreference.user.data!!
        et_old_pass.requestFocus()
        btn_save.setOnClickListener {
            if (Utils.isNetworkAvailable(activity!!)) {
                changePass()
            } else {
                Toasty.warning(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
            }
        }

    }

    private fun changePass() {
        // The checks run in nesting order. The request is sent only when every one returns true,
        // and the first false result ends the method with no further action here.
        if (Utils.checkError(et_old_pass)) {

            if (Utils.checkError(et_new_pass)) {

                if (Utils.checkError(et_conf_pass)) {

                    if (Utils.checkPasswordSize(et_new_pass)) {

                        if (Utils.checkMatch(et_new_pass, et_conf_pass)) {

                            // All three field texts are sent, including the confirmation, after
                            // the local match check has passed.
                            compositeDisposable.add(repository.api.changePassword(
                                user.id,
                                et_old_pass.text!!.toString(),
                                et_new_pass.text!!.toString(),
                                et_conf_pass.text!!.toString()
                            )
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    alertDialog.show()
                                }.doOnTerminate {
                                    alertDialog.dismiss()
                                }.subscribe({ response ->
                                    if (response.value == "1") {
                                        // Only a value of "1" counts as success. Then the key text
                                        // is toasted and the dialog closes, while any other value
                                        // shows the response's msg and leaves the dialog open for
                                        // another try.
                                        Toasty.success(activity!!, response.key!!, Toast.LENGTH_SHORT, true)
                                            .show()

                                        dismiss()

                                    } else {
                                        Toasty.warning(activity!!, response.msg!!, Toast.LENGTH_SHORT, true).show()

                                    }
                                }, { throwable ->
                                    Timber.wtf(throwable)
                                    // Every error, whatever its cause, is logged and reported with
                                    // the same internet warning.
                                    Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                                })
                            )

                        }

                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops results from being delivered, so the callbacks, which use activity!!, do
        // not run after the fragment is gone.
        compositeDisposable.dispose()
    }
}
