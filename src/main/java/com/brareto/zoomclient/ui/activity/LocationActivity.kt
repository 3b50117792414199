/*
 * Shows a single map marker at a latitude and longitude passed in the launching intent, with the
 * intent's title in a custom toolbar. init reads the extras first so the toolbar and the map
 * callback see them, then creates the MapView and requests the map asynchronously. onMapReady
 * places the marker and moves the camera. Each activity lifecycle callback is forwarded to the
 * MapView, whose own state is kept in a nested bundle.
 */
package com.brareto.zoomclient.ui.activity

import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import kotlinx.android.synthetic.main.activity_location.*

class LocationActivity : BaseActivity(), OnMapReadyCallback {

    // Set only in onMapReady, so any use before that callback would throw an
    // uninitialized-property error.
    private lateinit var googleMap: GoogleMap
    // These stay 0.0 and empty when the intent carries no extras, and the marker then lands at
    // 0,0.
    var lat:Double = 0.0
    var lng:Double = 0.0
    var title:String = ""

    // The MapView's own state bundle is nested under this key inside the activity's saved state.
    // It is read in configureMap and written in onSaveInstanceState.
    private val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"

    override fun getLayoutRes(): Int {
        return R.layout.activity_location

    }

    // Order matters here: initComponent must fill title before configureToolbar shows it, and
    // lat/lng before the map callback uses them.
    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        configureToolbar()
        configureMap(savedInstanceState)
    }

    private fun configureToolbar() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = title
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The back icon pops this activity the same way the system back button would.
            super.onBackPressed()
        }
    }

    private fun initComponent() {
        if (intent.extras != null) {
            title = intent.extras!!.getString("TITLE")!!
            lat = intent.extras!!.getDouble("LAT")
            lng = intent.extras!!.getDouble("LNG")
        }
    }

    private fun configureMap(savedInstanceState: Bundle?) {
        // A fresh empty bundle is passed on first creation, while on recreation the nested bundle
        // saved earlier is restored.
        var mapViewBundle = Bundle()
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY)!!
        }
        map_view.onCreate(mapViewBundle)
        // The map arrives later through onMapReady, and nothing here touches googleMap.
        map_view.getMapAsync(this)
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // An existing nested bundle is reused if present; otherwise a new one is created and
        // attached so the MapView writes into it.
        var mapViewBundle = outState!!.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle)
        }
        map_view.onSaveInstanceState(mapViewBundle)
    }

    override fun onStart() {
        super.onStart()
        map_view.onStart()
    }

    override fun onStop() {
        super.onStop()
        map_view.onStop()
    }

    override fun onPause() {
        super.onPause()
        map_view.onPause()
    }

    override fun onResume() {
        super.onResume()
        map_view.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        map_view.onDestroy()
    }

    // Every trim level, whatever its value, is forwarded to the MapView as low memory.
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        map_view.onLowMemory()
    }


    override fun onMapReady(gmap: GoogleMap?) {
        this.googleMap = gmap!!
        // Enable indoor maps
        googleMap.setIndoorEnabled(true)
        // Set Minimum Zoom
        googleMap.setMinZoomPreference(5f)
        val uiSettings = googleMap.getUiSettings()
        uiSettings.setIndoorLevelPickerEnabled(true)
        uiSettings.setMyLocationButtonEnabled(true)
        uiSettings.setMapToolbarEnabled(true)
        uiSettings.setCompassEnabled(false)
        uiSettings.setZoomControlsEnabled(true)
        // The marker and the camera use the same point. Zoom 8 is above the minimum of 5 set
        // earlier, so the animation is not clamped.
        val options = MarkerOptions()
        options.position(LatLng(lat, lng))
        googleMap.addMarker(options)
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(lat, lng), 8f))

    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun fullScreen(): Boolean {
        return false
    }

}
