/*
 * Shows the signed-in user's saved profile in editable fields, lets them pick a new avatar and a
 * new location, and sends the edited profile to the API. onViewCreated fills the fields from the
 * stored login and wires the avatar, password and save buttons. Picked images and locations come
 * back through onActivityResult, which writes the shared fields image, latLng, location and adrs
 * that startUpdateProfile reads later. A successful save stores the returned login and restarts
 * MainActivity as a new task, and every request is held in one CompositeDisposable that onDestroy
 * disposes.
 */
package com.brareto.zoomclient.ui.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.graphics.BitmapFactory
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.location.CurrentAddress
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.ui.activity.SelectLocationActivity
import com.brareto.zoomclient.ui.dialog.ChangePasswordDialog
import com.brareto.zoomclient.utils.Utils
import com.fxn.pix.Pix
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import kotlinx.android.synthetic.main.fragment_profile.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class ProfileFragment : BasicFragment(){

    companion object {
        fun newInstance(): ProfileFragment {
            return ProfileFragment()
        }
    }

    /**
     * Progress dialog shown while an edit request is running; built in onViewCreated because it
     * needs the activity as its context.
     */
    private lateinit var alertDialog: AlertDialog
    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()
        // fetchData must run before any click can reach startUpdateProfile, because it initializes
        // the lateinit user, latLng and adrs that the save reads.
        fetchData()
        configureLocation()
        iv_profile.setOnClickListener { fetchImage() }
        btn_chg_pass.setOnClickListener { startChangePassDialog() }
        btn_chg_save.setOnClickListener { startUpdateProfile() }
    }

    private fun startUpdateProfile() {
        // The encoded avatar is only sent when a new picture was picked
        if (image.isNotEmpty()){
            // The && chain short-circuits, so the first check that fails skips the rest and no
            // request is sent.
            if (Utils.checkError(et_name) &&
                    Utils.checkError(et_phone) &&
                        Utils.checkError(et_mail) &&
                            Utils.checkPhoneSize(et_phone) &&
                                Utils.checkEmail(et_mail)){
                // Same request as the branch below plus the Base64 image as a last argument.
                compositeDisposable.add(repository.api.editProfile(user.id,
                        et_name.text.toString(),
                        et_mail.text.toString(),
                        et_phone.text.toString(),
                        adrs, latLng.lat, latLng.lng, image)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe ({ t: LoginModel ->
                            if (t.value == "1"){
                                Toasty.success(activity!!,getString(R.string.prof_edt_scfly),Toast.LENGTH_SHORT,true).show()
                                // Saves the returned login, so the next fetchData reads the
                                // updated profile.
                                repository.globalPreference.login(t)
                                activity!!.intentFor<MainActivity>().putExtras(Bundle().apply { putBoolean("MAIN_PROFILE",true) })
                                        .apply {
                                            // NEW_TASK together with CLEAR_TASK removes the
                                            // current back stack, so MainActivity starts as the
                                            // only activity, carrying MAIN_PROFILE set to true.
                                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        }.also { startActivity(it) }
                            }else{
                                Toasty.error(activity!!,t.msg!!,Toast.LENGTH_SHORT,true).show()
                            }
                        }, { t -> Timber.wtf(t) }))
            }
        }else{
            if (Utils.checkError(et_name) &&
                    Utils.checkError(et_phone) &&
                    Utils.checkError(et_mail) &&
                    Utils.checkPhoneSize(et_phone) &&
                    Utils.checkEmail(et_mail)){
                // Without a newly picked picture the image argument is left out of the call.
                compositeDisposable.add(repository.api.editProfile(user.id,
                        et_name.text.toString(),
                        et_mail.text.toString(),
                        et_phone.text.toString(),
                        adrs, latLng.lat, latLng.lng)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doOnTerminate { alertDialog.dismiss() }
                        .subscribe ({ t: LoginModel ->
                            if (t.value == "1"){
                                Toasty.success(activity!!,getString(R.string.prof_edt_scfly),Toast.LENGTH_SHORT,true).show()
                                repository.globalPreference.login(t)
                                activity!!.intentFor<MainActivity>().putExtras(Bundle().apply { putBoolean("MAIN_PROFILE",true) })
                                        .apply {
                                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                        }.also { startActivity(it) }
                            }else{
                                Toasty.error(activity!!,t.msg!!,Toast.LENGTH_SHORT,true).show()
                            }
                        }, { t -> Timber.wtf(t) }))
            }
        }
    }

    private fun configureLocation() {
        // The observer is bound to the fragment's lifecycle and keeps only the first fix; once
        // location is set, here or by a picked location in onActivityResult, later updates are
        // ignored.
        CurrentLocation.getInstance(activity!!).observe(this, Observer {
            if (!this::location.isInitialized)
                location = it!!
        })
        // Address lookup uses the app's chosen language, so the text built in onActivityResult
        // follows that language.
        address = CurrentAddress(activity!!,repository.globalPreference.appLanguage)
        // The result comes back to onActivityResult under REQUEST_CODE (30).
        btn_location.setOnClickListener { startActivityForResult(activity!!.intentFor<SelectLocationActivity>(),REQUEST_CODE) }
    }

    private fun startChangePassDialog() {
        ChangePasswordDialog().show(activity!!.supportFragmentManager,"CHANGE PASSWORD")
    }

    @SuppressLint("CheckResult")
    private fun fetchImage() {
        // Asks for storage, camera and audio permissions together before opening the picker.
        Dexter.withActivity(activity!!)
                .withPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO)
                .withListener(object :MultiplePermissionsListener{
                    override fun onPermissionRationaleShouldBeShown(
                            permissions: MutableList<PermissionRequest>,
                            token: PermissionToken
                    ) {
                        // Continues the request at once without showing the user an explanation
                        // first.
                        token.continuePermissionRequest()
                    }

                    @SuppressLint("CheckResult")
                    override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                        // The picker opens only when all four permissions are granted; if some are
                        // denied but none permanently, nothing happens and the user can tap again.
                        if (report.areAllPermissionsGranted()){
                            Pix.start(this@ProfileFragment,IMAGE_PIX)
                        }else if (report.isAnyPermissionPermanentlyDenied){
                            // Permanently denied permissions can no longer be requested from here,
                            // so the user is sent to settings.
                            Utils.goToImageSettings(activity!!)
                        }
                    }
                })
                .withErrorListener { error -> Timber.wtf(error.toString()) }.onSameThread().check()
    }

    private fun fetchData() {
        // Reads the user saved by the last login; the save flow stores a new one with
        // repository.globalPreference.login.
        user = repository.globalPreference.user.data!!
        latLng = LatLngModel(user.lat!!.toDouble(), user.lng!!.toDouble())
        // Starting address, sent unchanged unless the user picks a new location.
        adrs = user.location!!
        Picasso.get().load(user.avatar!!).into(iv_profile)
        et_name.setText(user.name)
        et_mail.setText(user.email)
        et_phone.setText(user.phone)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile, container, false)
    }

    lateinit var user: LoginModel.Data

    private val compositeDisposable = CompositeDisposable()

    /**
     * Kept different from REQUEST_CODE (30) so onActivityResult can tell the picker result from
     * the location result.
     */
    private val IMAGE_PIX = 50
    @SuppressLint("CheckResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == IMAGE_PIX && resultCode == Activity.RESULT_OK){
            // Only the first path returned by the picker is used.
            val imagePath = data!!.getStringArrayListExtra(Pix.IMAGE_RESULTS)[0]
            val file = File(imagePath)
            iv_profile.setImageURI(Uri.fromFile(file))
            // A non-empty image switches the next save to the branch that uploads the avatar.
            image = Utils.encodedBase64(BitmapFactory.decodeFile(file.path))
            Timber.wtf(image)
        }
        // SelectLocationActivity answers with its own RESULT_CODE instead of RESULT_OK, so that is
        // the value checked here.
        if (requestCode == REQUEST_CODE && resultCode == SelectLocationActivity.RESULT_CODE){
            Toasty.success(activity!!,getString(R.string.donee),Toast.LENGTH_SHORT,true).show()
            // A missing extra falls back to 0.0 for that coordinate.
            val lat = data!!.getDoubleExtra("lat",0.0)
            val lng = data.getDoubleExtra("lng",0.0)
            latLng = LatLngModel(lat, lng)
            // If no GPS fix has come in yet, a Location with an empty provider is made only to
            // carry the picked coordinates to the address lookup.
            if (!this::location.isInitialized) location = Location("")
            location.latitude = latLng.lat
            location.longitude = latLng.lng
            // Two elements of the looked-up address joined by two spaces; the same text is shown
            // on the button and sent as the address on save.
            adrs = "${address.getAddressElement(3,location)}  ${address.getAddressElement(1,location)}"
            btn_location.text = adrs
        }
    }

    lateinit var latLng: LatLngModel
    /**
     * Shared by the location observer and onActivityResult; whichever sets it first wins, and a
     * picked location then overwrites the coordinates.
     */
    lateinit var location: Location
    val REQUEST_CODE = 30
    lateinit var address: CurrentAddress
    /**
     * Base64 avatar, empty until a picture is picked; startUpdateProfile uses emptiness to choose
     * which request to send.
     */
    var image: String = ""
    var adrs: String = ""

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels any request still running, so its callbacks never run after the
        // fragment is destroyed.
        compositeDisposable.dispose()
    }

}
