/*
 * Collects bank-transfer details and a photo of the transfer receipt, then submits them either as
 * a wallet charge or as payment for a cart order. The arguments pick the mode: when IS_CART is
 * true, the price field is hidden and the order id, address and coordinates are read for the order
 * request. Tapping the image asks for camera and storage permissions and opens Pix, and
 * onActivityResult stores the chosen picture as Base64 in image; both submit paths refuse to send
 * until image is set. Requests run on the io scheduler behind a loading dialog, and their shared
 * CompositeDisposable is disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.dialog

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.utils.Utils
import com.fxn.pix.Pix
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class BankTransfer : BaseDialogFragment() {

    /**
     * Built in onViewCreated and shown or hidden by both submit paths, so neither path may run
     * before the view is created.
     */
    private lateinit var alertDialog: AlertDialog
    private val compositeDisposable = CompositeDisposable()
    /**
     * Request code passed to Pix.start and matched in onActivityResult to recognise the picker's
     * result.
     */
    private val IMAGE_PIX = 50
    /**
     * Base64 text of the receipt image; it stays empty until a pick succeeds, and both submit
     * paths check it first.
     */
    var image = ""
    var adrs = ""
    var orderId = 0
    /**
     * Assigned only in cart mode, and read only by completePayment, which the save button calls
     * only when isCart is true.
     */
    lateinit var latLng: LatLngModel
    private var isCart = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.dialog_bank_tranfer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()
        // Makes the dialog window background transparent so the default frame is not drawn behind
        // the layout.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        if (arguments != null){
            // getBoolean returns false when the key is absent, so a missing flag means wallet
            // mode.
            isCart = arguments!!.getBoolean("IS_CART")
            if (isCart) {
                requireView().findViewById<EditText>(R.id.et_price).visibility = View.GONE
                // The non-null assertions mean cart mode needs LatLng, Location and ORDER_ID in
                // the arguments; a missing LatLng or Location throws here.
                latLng = arguments!!.getParcelable("LatLng")!!
                adrs = arguments!!.getString("Location")!!
                orderId = arguments!!.getInt("ORDER_ID")
            }

        }

        requireView().findViewById<ImageView>(R.id.iv_transfer).setOnClickListener {
            uploadImage()
        }

        // Cart orders complete the purchase; otherwise the transfer charges the wallet
        requireView().findViewById<MaterialButton>(R.id.btn_save).setOnClickListener {
            if (isCart) completePayment() else chargeWallet()
        }

    }

    private fun chargeWallet() {

        // The checks run in order: image, owner name, bank name, account number, price. The first
        // failing check stops the method, and no request is sent.
        if (image.isNotEmpty()) {
            if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_own_name))) {
                if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_bank_name))) {
                    if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_account_num))) {
                        if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_price))) {
                            // Added to the shared disposable so onDestroy can cancel a request
                            // still in flight.
                            compositeDisposable.add(
                                repository.api.chargeWallet(
                                    repository.globalPreference.user.data!!.id,
                                    requireView().findViewById<EditText>(R.id.et_bank_name).text.toString(),
                                    requireView().findViewById<EditText>(R.id.et_own_name).text.toString(),
                                    requireView().findViewById<EditText>(R.id.et_account_num).text.toString(),
                                    requireView().findViewById<EditText>(R.id.et_price).text.toString(),
                                    image
                                )
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .doOnSubscribe { alertDialog.show() }
                                    .doOnTerminate { alertDialog.dismiss() }
                                    .subscribe({ model ->
                                        if (model.value == "1") {
                                            // Only a value of "1" counts as success; any other
                                            // value shows the server's msg text instead.
                                            Toasty.success(activity!!, getString(R.string.donee), Toast.LENGTH_SHORT, true).show()
                                            // newTask plus clearTask starts MainActivity as a
                                            // fresh task with the old back stack cleared, and the
                                            // host activity is then finished.
                                            startActivity(
                                                activity!!.intentFor<MainActivity>().newTask()
                                                    .clearTask()
                                            )
                                            requireActivity().finish()
                                        } else {
                                            Toasty.error(activity!!, model.msg!!, Toast.LENGTH_SHORT, true).show()
                                        }
                                    }, {
                                        // Any request or parsing error ends up here, and the user
                                        // sees the generic connection message.
                                        Timber.wtf(it)
                                        Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                                    })
                            )
                        }
                    }
                }
            }

        } else Toasty.warning(activity!!, getString(R.string.should_up_transfer_img), Toast.LENGTH_SHORT, true).show()

    }

    /**
     * Uses the same guard chain as chargeWallet, but without the price field. It sends orderId,
     * the fixed value 3, the address and the lat/lng from the arguments.
     */
    private fun completePayment() {
        if (image.isNotEmpty()) {
            if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_own_name))) {
                if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_bank_name))) {
                    if (Utils.checkError(requireView().findViewById<EditText>(R.id.et_account_num))) {
                        compositeDisposable.add(
                            repository.api.completeOrderPurchase(
                                repository.globalPreference.user.data!!.id,
                                orderId,
                                3,
                                requireView().findViewById<EditText>(R.id.et_bank_name).text.toString(),
                                requireView().findViewById<EditText>(R.id.et_own_name).text.toString(),
                                requireView().findViewById<EditText>(R.id.et_account_num).text.toString(),
                                image,
                                adrs,
                                latLng.lat,
                                latLng.lng
                            )
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe { alertDialog.show() }
                                .doOnTerminate { alertDialog.dismiss() }
                                .subscribe({ model ->
                                    if (model.value == "1") {
                                        Toasty.success(activity!!, getString(R.string.donee), Toast.LENGTH_SHORT, true).show()
                                        // Closes the dialog before the app returns to a fresh
                                        // MainActivity task.
                                        dismiss()
                                        startActivity(
                                            activity!!.intentFor<MainActivity>()
                                                .newTask()
                                                .clearTask()
                                        )
                                        activity!!.finish()
                                    } else {
                                        Toasty.error(activity!!, model.msg!!, Toast.LENGTH_SHORT, true).show()
                                    }
                                }, {
                                    Timber.wtf(it)
                                    Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                                })
                        )
                    }
                }
            }

        } else Toasty.warning(activity!!, getString(R.string.should_up_transfer_img), Toast.LENGTH_SHORT, true).show()

    }

    private fun uploadImage() {
        // Asks for the camera and both storage permissions together, and the listener decides
        // between settings and the picker.
        Dexter.withActivity(activity!!)
            .withPermissions(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // If any permission is permanently denied, the user is sent to settings.
                    // Otherwise the Pix picker opens.
                    if (report!!.isAnyPermissionPermanentlyDenied)
                        Utils.goToImageSettings(activity!!)
                    else
                        Pix.start(this@BankTransfer, IMAGE_PIX)
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                    // Continuing the request lets the system permission prompt appear again, with
                    // no custom rationale shown first.
                    token!!.continuePermissionRequest()
                }
            }).onSameThread().check()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks and other request codes are ignored, so any earlier image stays in
        // place.
        if (requestCode == IMAGE_PIX && resultCode == Activity.RESULT_OK) {
            val returnValue = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)

            // Only the first returned path is used, even if the picker returns several.
            val file = File(returnValue!![0])
            requireView().findViewById<ImageView>(R.id.iv_transfer).setImageURI(Uri.fromFile(file))
            // The full-size bitmap is decoded and re-encoded, and each new pick replaces the
            // previous Base64 value.
            val bitmap = BitmapFactory.decodeFile(file.path)
            image = Utils.encodedBase64(bitmap)
            Timber.wtf(image)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests so their callbacks no longer run after the fragment is
        // destroyed.
        compositeDisposable.dispose()
    }
    /**
     * Throws if called before onCreateView or after the view is destroyed, and every field lookup
     * in this class goes through it.
     */
    private fun requireView(): View = view!!
}
