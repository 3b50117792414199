/*
 * Lets the user pick a map position and returns it to the caller as "lat" and "lng" extras with
 * result code 20. The location is set by the first value CurrentLocation emits or by a tap on the
 * map, and the select button will not finish until one of these has happened. Each activity
 * lifecycle callback is forwarded to the embedded MapView by hand, and the map's saved state is
 * kept under its own key inside the activity bundle. onMapReady draws a marker and moves the
 * camera only if a location already exists when the map loads.
 */
package com.brareto.zoomclient.ui.activity

import android.arch.lifecycle.Observer
import android.location.Location
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.location.CurrentLocation
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.UiSettings
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.gson.Gson
import es.dmoral.toasty.Toasty
import timber.log.Timber

class SelectLocationActivity : BaseActivity(), OnMapReadyCallback {
    companion object {
        /**
         * Passed to setResult, so the caller receives 20 as its resultCode instead of RESULT_OK.
         */
        const val RESULT_CODE = 20
    }

    private lateinit var googleMap: GoogleMap
    private val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"
    /**
     * Shared by the location observer, the map tap listener and the select button; it stays
     * uninitialized until a fix arrives or the user taps, so each reader checks isInitialized
     * first.
     */
    lateinit var location: Location
    override fun init(savedInstanceState: Bundle?) {
        // initialize the bundle for google maps
        var mapViewBundle = Bundle()
        // restore the map view state after a configuration change
        if (savedInstanceState != null)
            // This nested bundle is the one onSaveInstanceState writes under the same key.
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY)
        findViewById<MapView>(R.id.map_view).onCreate(mapViewBundle)
        findViewById<MapView>(R.id.map_view).getMapAsync(this)
        // Only the first emission is stored, so later fixes never move the selection and a tap is
        // the only way to change it.
        CurrentLocation.getInstance(this).observe(this, Observer<Location> { loc ->
            if (!::location.isInitialized) location = loc!!
        })


        findViewById<MaterialButton>(R.id.btn_select_location).setOnClickListener {
            if (!::location.isInitialized) {
                Toasty.warning(this, getString(R.string.should_detect_location), Toast.LENGTH_SHORT, true).show()
                return@setOnClickListener
            }
            // Reuses the launching intent, so any extras it already carried are returned along
            // with the coordinates.
            val i = intent
            i.putExtra("lat", location.latitude)
            i.putExtra("lng", location.longitude)
            setResult(RESULT_CODE, i)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // On the first save getBundle returns null, so a nested bundle is created and put into
        // outState before MapView writes its state into it.
        var mapViewBundle = outState!!.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        findViewById<MapView>(R.id.map_view).onSaveInstanceState(mapViewBundle)
    }

    override fun onStart() {
        super.onStart()
        findViewById<MapView>(R.id.map_view).onStart()
    }

    override fun onStop() {
        super.onStop()
        findViewById<MapView>(R.id.map_view).onStop()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_view).onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_view).onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_view).onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Every trim level is forwarded to the map as onLowMemory.
        findViewById<MapView>(R.id.map_view).onLowMemory()
    }

    override fun onMapReady(gmap: GoogleMap?) {

        googleMap = gmap!!
        googleMap.isIndoorEnabled = true
        googleMap.setMinZoomPreference(5F)
        val uiSettings: UiSettings = googleMap.uiSettings
        uiSettings.isIndoorLevelPickerEnabled = true
        uiSettings.isMyLocationButtonEnabled = true
        uiSettings.isMapToolbarEnabled = true
        uiSettings.isCompassEnabled = false
        uiSettings.isZoomControlsEnabled = true

        val options = MarkerOptions()
        // If the map loads before the first fix, no marker is drawn and the camera stays where it
        // is, and the observer does not redraw them later.
        if (::location.isInitialized) {
            options.position(LatLng(location.latitude, location.longitude))
            Timber.wtf(Gson().toJson(location.latitude.toString() + " " + location.longitude.toString()))
            googleMap.addMarker(options)
        }

        // Each tap clears the map and reuses the same MarkerOptions, so one marker remains after
        // every tap.
        googleMap.setOnMapClickListener { latLng ->
            googleMap.clear()
            // a tap before the first fix gives the location
            if (!::location.isInitialized) location = Location("")
            // Overwrites any earlier fix in place, and the observer will not replace it because
            // location is already initialized.
            location.latitude = latLng.latitude
            location.longitude = latLng.longitude
            Timber.wtf(Gson().toJson(location.latitude.toString() + " " + location.longitude.toString()))
            options.position(LatLng(location.latitude, location.longitude))
            googleMap.addMarker(options)
        }

        if (::location.isInitialized) {
            // Centres the camera on the stored position at zoom level 8.
            googleMap.animateCamera(
                    CameraUpdateFactory.newLatLngZoom(
                            LatLng(location.latitude, location.longitude)
                            , 8F)
            )
        }

    }

    override fun fullScreen(): Boolean {
        return true
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_select_location
    }

    override fun hideInputType(): Boolean {
        return true
    }


}
