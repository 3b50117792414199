/*
 * Collects photos, a location and a description for a service order and uploads them together as
 * one multipart request. The service id comes from the launching intent. The order button checks
 * the network, then startAsking validates three things in turn: images, location, then the
 * description. Both the image picker and the location screen report back through onActivityResult,
 * using IMAGE_PIX and REQUEST_CODE. Those results fill uris and latLng, which startAsking later
 * reads. The upload subscription is held in compositeDisposable and disposed in onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.ActivityNotFoundException
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.support.annotation.NonNull
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.location.CurrentAddress
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.ui.adapter.ImagesAdapter
import com.brareto.zoomclient.utils.FileUtils
import com.brareto.zoomclient.utils.Utils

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

import kotlinx.android.synthetic.main.activity_order_service.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class OrderServiceActivity : BaseActivity() {
    private lateinit var alertDialog: AlertDialog
    /**
     * Stays 0 when the activity is started without extras, and is then sent as is.
     */
    var servId = 0

    private lateinit var imageAdapter: ImagesAdapter
    private val compositeDisposable = CompositeDisposable()
    override fun hideInputType(): Boolean {
        return true
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_order_service
    }
    /**
     * Request code for the image chooser; it must differ from REQUEST_CODE (30) so
     * onActivityResult can tell the two results apart.
     */
    private val IMAGE_PIX = 50

    override fun init(savedInstanceState: Bundle?) {
        intent.apply {
            if (extras != null) {
                // getInt yields 0 if the key is absent from the extras.
                servId = extras!!.getInt("SERVICE_ID")
            }
        }

        // The dialog must exist before any tap, because the upload shows it on subscribe and
        // dismisses it on terminate.
        alertDialog = SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .build()

        setupToolbarConfig()
        // Sets latLng to (0,0) before the button is usable; startAsking reads latLng, and an unset
        // lateinit would throw there.
        configureLocation()
        initImages()
        btn_ask.setOnClickListener {
            if (Utils.isNetworkAvailable(this)) {
                startAsking()
            } else {
                Toasty.warning(this, getString(R.string.chk_internet),Toast.LENGTH_SHORT,true).show()
            }
        }
    }

    private fun startAsking() {
        if (uris.size == 0) {
            Toasty.warning(this, getString(R.string.should_upload_images),Toast.LENGTH_SHORT,true).show()
        } else if (latLng.lat == 0.0 && latLng.lng == 0.0) {
            Toasty.warning(this, getString(R.string.should_detect_location),Toast.LENGTH_SHORT,true).show()
        } else if (Utils.checkError(et_desc)) {
            // Clearing first means a second tap rebuilds the parts instead of appending
            // duplicates; for example, three picked images give exactly three "images[]" parts.
            parts.clear()
            for (i in 0 until uris.size)
                parts.add(prepareFilePart("images[]", uris[i]))
            // user.data!! throws if no user data is stored; the button text is sent as the address
            // string.
            compositeDisposable.add(repository.api.sendServiceOrder(
                    repository.globalPreference.user.data!!.id,
                    servId,
                    btn_location.text.toString(),
                    latLng.lat,
                    latLng.lng,
                    et_desc.text.toString(),
                    parts
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    doOnSubscribe {
                        alertDialog.show()
                    }.doOnTerminate {
                        alertDialog.dismiss()
                    }.subscribe({
                        // A value of "1" means success and key carries the message to show;
                        // otherwise msg is shown. On success MainActivity opens as a new task with
                        // the back stack cleared.
                        if (it.value == "1") {
                            Toasty.success(this, it.key!!,Toast.LENGTH_SHORT,true).show()
                            intentFor<MainActivity>().newTask().clearTask().run {
                                startActivity(this)
                                finish()
                            }
                        } else Toasty.error(this, it.msg!!, Toast.LENGTH_SHORT, true).show()
                    }, { t ->
                        Timber.wtf(t)
                    }))
        }
    }

    private fun initImages() {
        // The callback gets the removed position and drops that same index from both the adapter
        // data and uris, keeping the two lists in step; when none remain, the placeholder text
        // returns.
        imageAdapter = ImagesAdapter {
            imageAdapter.data.removeAt(it)
            imageAdapter.notifyDataSetChanged()
            uris.removeAt(it)
            if (imageAdapter.data.isEmpty()) {
                rv_images.visibility = View.GONE
                tv_img.visibility = View.VISIBLE
            }
        }
        // Shows the picked images as a horizontal strip.
        rv_images.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_images.adapter = imageAdapter
        iv_add_img.setOnClickListener {
            // Storage permissions are checked on every tap. Permanent denial sends the user to
            // settings, and full grant opens the chooser. A partial, non-permanent denial does
            // nothing.
            Dexter.withActivity(this)
                .withPermissions(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .withListener(object : MultiplePermissionsListener {
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        when {
                            report!!.isAnyPermissionPermanentlyDenied -> {
                                Utils.goToImageSettings(this@OrderServiceActivity)
                            }
                            report.areAllPermissionsGranted() -> {
                                showChooser()
                            }
                        }
                    }

                    // No rationale is shown; the request simply continues.
                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken?
                    ) = token!!.continuePermissionRequest()

                }).onSameThread().check()
        }
    }

    lateinit var location: Location

    val REQUEST_CODE = 30

    lateinit var address: CurrentAddress
    private fun configureLocation() {
        latLng = LatLngModel(0.0, 0.0)
        // Only the first emitted fix is kept; later updates are ignored. It serves as the fallback
        // coordinates in onActivityResult.
        CurrentLocation.getInstance(this).observe(this, Observer<Location> {
            if (!::location.isInitialized)
                location = it!!
        })

        // Address text is looked up using the app's language preference.
        address = CurrentAddress(this, repository.globalPreference.appLanguage)

        // The chosen point comes back in onActivityResult under REQUEST_CODE.
        btn_location.setOnClickListener {
            intentFor<SelectLocationActivity>().apply {
                startActivityForResult(this, REQUEST_CODE)
            }
        }
    }

    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.send_order)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }

    }

    private fun showChooser() {
        // Use the GET_CONTENT intent from the utility class

        val target = FileUtils.createGetContentIntent()
        // Allows several images to be picked at once; they then arrive in clipData instead of
        // data.
        target.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        val intent = Intent.createChooser(target, getString(R.string.upload_img_via))
        try {
            startActivityForResult(intent, IMAGE_PIX)
        } catch (ex: ActivityNotFoundException) {
            // no app can pick images; ignore
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Each result kind is matched on its own request and result code; a cancelled pick changes
        // nothing.
        if (requestCode == IMAGE_PIX && resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                throw NullPointerException()
            }
            // With a multi-selection each item adds one uri and one adapter path; a single pick
            // arrives in intent.data. getPath!! throws if no path can be resolved.
            if (intent.clipData != null) {
                Timber.e("Multiple Image")
                for (i in 0 until intent.clipData.itemCount) {
                    val uri = intent.clipData.getItemAt(i).uri
                    uris.add(uri)
                    val selectedImagePath = FileUtils.getPath(this, uri)
                    imageAdapter.addImage(selectedImagePath!!)
                    previewRv()
                }
            } else {
                Timber.e("One Image")
                val uri = intent.data
                uris.add(uri!!)
                val selectedImagePath = FileUtils.getPath(this, uri)
                imageAdapter.addImage(selectedImagePath!!)
                previewRv()
            }

        }
        // The location screen signals success with its own RESULT_CODE, not RESULT_OK.
        if (requestCode == REQUEST_CODE && resultCode == SelectLocationActivity.RESULT_CODE) {
            if (intent == null) throw NullPointerException()
            // With no fix yet, a fresh Location has 0.0 coordinates. Missing "lat"/"lng" extras
            // then give (0,0), which startAsking rejects.
            if (!::location.isInitialized) location = Location("")
            latLng = LatLngModel(intent.getDoubleExtra("lat", location.latitude),
                    intent.getDoubleExtra("lng", location.longitude))
            // The chosen point is written into location so that the address lookup below uses it.
            location.latitude = latLng.lat
            location.longitude = latLng.lng
            // Text is element 1, two spaces, then element 9, unless element 9 is the literal
            // string "null", in which case only an empty string follows the spaces.
            btn_location.text =
                    address.getAddressElement(1, location) + "  " +
                            (if (address.getAddressElement(
                                            9,
                                            location
                                    ) == "null"
                            ) "" else address.getAddressElement(
                                    9,
                                    location
                            ))
        }


    }

    /**
     * Assigned in configureLocation and replaced on each location result.
     */
    lateinit var latLng: LatLngModel
    private fun previewRv() {
        rv_images.visibility = View.VISIBLE
        tv_img.visibility = View.GONE
    }

    /**
     * Rebuilt from uris on every submission; uris holds one entry per adapter item, in the same
     * order.
     */
    val parts = mutableListOf<MultipartBody.Part>()
    val uris = mutableListOf<Uri>()

    @NonNull
    private fun prepareFilePart(partName: String, fileUri: Uri): MultipartBody.Part {
        // Both the file and its content type must resolve, or the !! throws. The part's file name
        // is taken from the resolved file.
        val file = FileUtils.getFile(this, fileUri)
        val requestFile = RequestBody.create(
                MediaType.parse(contentResolver.getType(fileUri)!!), file!!)
        return MultipartBody.Part.createFormData(partName, file.name, requestFile)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing drops a pending upload so its callbacks do not run after the activity is
        // destroyed.
        compositeDisposable.dispose()
    }

}
