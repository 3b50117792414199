/*
 * Lets the user order a ride from one driver: it picks start and end points and sends the order.
 * The driver id comes from the launching intent. init builds the loading dialog, the toolbar and
 * the location state, then wires three buttons. The two point buttons open SelectLocationActivity
 * with different request codes, and onActivityResult stores each returned lat/lng in latLngStart
 * or latLngEnd and writes an address label on the matching button. The order request runs on an IO
 * thread, its result is handled on the main thread, and its subscription lives in
 * compositeDisposable until onDestroy.
 */
package com.brareto.zoomclient.ui.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.location.CurrentAddress
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.utils.Utils
import com.google.gson.Gson
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_order_driver.*
import org.jetbrains.anko.intentFor
import timber.log.Timber

class OrderDriverActivity : BaseActivity() {

    /**
     * Holds the order request subscription so that onDestroy can dispose it.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    /**
     * Stays 0 when the intent has no extras, and getInt also yields 0 when the DRIVER_ID key is
     * absent.
     */
    var driverId = 0 // driver id

    /**
     * Tells onActivityResult which button opened SelectLocationActivity, and so whether the
     * returned point is the start or the end.
     */
    val REQUEST_CODE_START = 30
    val REQUEST_CODE_END = 40

    /**
     * Set either from the first CurrentLocation value or from a point picked in onActivityResult;
     * these are the inputs to the address lookups.
     */
    lateinit var locationStart: Location // start location from current location and map
    lateinit var locationEnd: Location // end location from current location and map

    lateinit var latLngStart: LatLngModel // start location from current location and map
    lateinit var latLngEnd: LatLngModel // end location from current location and map
    lateinit var address: CurrentAddress

    override fun fullScreen(): Boolean = false

    override fun getLayoutRes(): Int =
            R.layout.activity_order_driver

    override fun hideInputType(): Boolean = false

    override fun init(savedInstanceState: Bundle?) {
        // Progress dialog animation
        alertDialog = SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .build()

        // The extras are read only when present, so an intent without extras keeps driverId at 0.
        if (intent.extras != null)
            driverId = intent.extras!!.getInt("DRIVER_ID")

        setupToolbarConfig()

        // Must run before any button handler fires, because startAsking and onActivityResult read
        // latLngStart, latLngEnd and address, which are assigned here.
        configureLocation()

        btn_start_point.setOnClickListener {
            startActivityForResult(
                    intentFor<SelectLocationActivity>(),
                    REQUEST_CODE_START
            )
        }

        btn_end_point.setOnClickListener {
            startActivityForResult(
                    intentFor<SelectLocationActivity>(),
                    REQUEST_CODE_END
            )
        }

        btn_ask.setOnClickListener {

            // Without a network only a warning is shown, and no validation or request takes place.
            when {
                !Utils.isNetworkAvailable(this) -> Toasty.warning(this
                        ,getString(R.string.chk_internet), Toast.LENGTH_SHORT).show()
                else -> startAsking()
            }

        }
    }

    private fun startAsking() {

            // Branches are checked in order (description, then start point, then end point), so
            // only the first problem is reported; when Utils.checkError(et_desc) returns false
            // this branch does nothing further here.
            when {
                !Utils.checkError(et_desc) -> {
                }
                // A pair of exactly (0.0, 0.0) is the initial value from configureLocation, so it
                // counts as no point chosen.
                latLngStart.lat == 0.0 && latLngStart.lng == 0.0 -> Toasty.warning(this
                                 ,getString(R.string.should_select_start_point) ,
                        Toast.LENGTH_SHORT, true).show()

                latLngEnd.lat == 0.0 && latLngEnd.lng == 0.0 -> Toasty.warning(this
                                ,getString(R.string.should_select_end_point) ,
                        Toast.LENGTH_SHORT, true).show()

                else -> compositeDisposable.add(
                        repository.api.orderDriver(
                                repository.globalPreference.user.data!!.id,
                                driverId,
                                btn_start_point.text.toString(),
                                latLngStart.lat,
                                latLngStart.lng,
                                btn_end_point.text.toString(),
                                latLngEnd.lat,
                                latLngEnd.lng,
                                et_desc.text.toString()
                        ).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnSubscribe {
                                    // The dialog opens when the request is subscribed and closes
                                    // when it ends, on success or on error; errors are only logged
                                    // through Timber and show no message.
                                    alertDialog.show()
                                }
                                .doOnTerminate {
                                    alertDialog.dismiss()
                                }
                                .subscribe(
                                        Consumer { result: MainResponseModel ->
                                            if (result.value == "1") {
                                                // Only a value of "1" counts as success; any other
                                                // value shows result.msg as an error toast and
                                                // leaves the form open.
                                                Toasty.success(this,
                                                        getString(R.string.donee),
                                                        Toast.LENGTH_SHORT, true).show()
                                                    startActivity(
                                                            intentFor<MainActivity>().apply {
                                                                // NEW_TASK together with CLEAR_TASK empties the back
                                                                // stack so MainActivity becomes the only activity,
                                                                // and finish() then ends this one.
                                                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                                                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                                            }
                                                    )
                                                    finish()
                                            } else {
                                                Toasty.error(this, result.msg!!,
                                                        Toast.LENGTH_SHORT, true).show()
                                            }
                                        }, { t ->
                                            Timber.wtf(t)
                                        }
                                )
                )
            }

        }

    /**
     * configure application location and initialize it
     */
    private fun configureLocation() {
        // Both points begin at (0.0, 0.0), which startAsking rejects as unselected until a result
        // arrives.
        latLngStart = LatLngModel(0.0, 0.0)
        latLngEnd = LatLngModel(0.0, 0.0)
            // The observer is bound to this activity's lifecycle, so it stops receiving updates
            // when the activity is destroyed.
            CurrentLocation.getInstance(this@OrderDriverActivity)
                    .observe(this, Observer {
                        // Only the first fix is kept, and only while neither Location is set; for
                        // example, if a start point is picked before any fix arrives, later
                        // updates are ignored and locationEnd stays unset until an end point is
                        // picked.
                        if (!::locationStart.isInitialized && !::locationEnd.isInitialized) {
                            locationStart = it!!
                            locationEnd = it
                        }
                    })

        // Built with the stored app language; onActivityResult uses it to turn coordinates into
        // button labels.
        address = CurrentAddress(
                this,
                repository.globalPreference.appLanguage
        )
    }

    /*
        toolbar configuration
     */
    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.send_order)
        // The custom back icon calls the superclass back behaviour directly.
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super@OrderDriverActivity.onBackPressed()
        }
    }

    /**
     *Set address and lat and lng to get order
     */
    @SuppressLint("SetTextI18n")
    override fun onActivityResult(
            requestCode: Int,
            resultCode: Int,
            data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both branches require SelectLocationActivity.RESULT_CODE; any other result code leaves
        // the points and labels unchanged.
        if (requestCode == REQUEST_CODE_START && resultCode == SelectLocationActivity.RESULT_CODE) {

            // A missing lat or lng extra falls back to 0.0; if both are missing, startAsking
            // reports the start point as not selected.
            latLngStart = LatLngModel(
                    data!!.getDoubleExtra("lat", 0.0),
                    data.getDoubleExtra("lng", 0.0)
            )

            // Creates a Location when the observer never delivered one, so the address lookup
            // always gets an object.
            if (!::locationStart.isInitialized) locationStart = Location("")
            locationStart.latitude = latLngStart.lat
            locationStart.longitude = latLngStart.lng

            // Joins address element 1 and element 9 with two spaces; element 9 is left out when
            // getAddressElement returns the text "null", and it is looked up again for display.
            btn_start_point.text = "${address.getAddressElement(
                    1,
                    locationStart
            )}  ${
            if (address.getAddressElement(
                            9,
                            locationStart
                    ) == "null"
            )
                ""
            else
                address.getAddressElement(
                        9,
                        locationStart
                )}"

            // Logs both current coordinate pairs, so after picking a start point the end pair
            // still shows 0.0 0.0 if it has not been chosen yet.
            Timber.wtf(Gson().toJson("${latLngStart.lat} ${latLngStart.lng}"))
            Timber.wtf(Gson().toJson("${latLngEnd.lat} ${latLngEnd.lng}"))
        }

        // Mirrors the start branch for the end point, with locationEnd and btn_end_point.
        if (requestCode == REQUEST_CODE_END && resultCode == SelectLocationActivity.RESULT_CODE) {

            latLngEnd = LatLngModel(
                    data!!.getDoubleExtra("lat", 0.0),
                    data.getDoubleExtra("lng", 0.0)
            )

            if (!::locationEnd.isInitialized) locationEnd = Location("")
            locationEnd.latitude = latLngEnd.lat
            locationEnd.longitude = latLngEnd.lng

            btn_end_point.text = "${address.getAddressElement(
                    1,
                    locationEnd
            )}  ${
            if (address.getAddressElement(
                            9,
                            locationEnd
                    ) == "null"
            )
                ""
            else
                address.getAddressElement(
                        9,
                        locationEnd
                )}"
            Timber.wtf(Gson().toJson("${latLngStart.lat} ${latLngStart.lng}"))
            Timber.wtf(Gson().toJson("${latLngEnd.lat} ${latLngEnd.lng}"))
        }
    }



    override fun onDestroy() {
        super.onDestroy()
        // Disposing after super.onDestroy drops any pending order request, so its callbacks never
        // touch this finished activity.
        compositeDisposable.dispose()
    }
}
