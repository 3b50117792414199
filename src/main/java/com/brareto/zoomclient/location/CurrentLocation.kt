/*
 * Starts location updates when the first observer becomes active and stops them when the last one
 * leaves, through LiveData's onActive and onInactive hooks. On activation it publishes the newest
 * last-known fix if no value is held yet, then registers one listener with each enabled GPS or
 * network provider. Each fix the listener gets replaces the value.
 */
package com.brareto.zoomclient.location

import android.arch.lifecycle.LiveData
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle

import timber.log.Timber

/**
 * The device location as LiveData, fed by the framework LocationManager (GPS and network providers)
 * while it has active observers. One instance is shared by every screen.
 */
class CurrentLocation private constructor(context: Context) : LiveData<Location>() {

    companion object {
        /**
         * Passed to requestLocationUpdates: at least 10000 ms and 10 metres between updates from
         * one provider.
         */
        private const val MIN_TIME = 10000L
        private const val MIN_DISTANCE = 10f
        private var instance: CurrentLocation? = null

        @Synchronized
        fun getInstance(context: Context): LiveData<Location> {
            if (instance == null) {
                // applicationContext keeps the process-long singleton from holding the first
                // caller's Activity; later calls ignore their context.
                instance = CurrentLocation(context.applicationContext)
            }
            return instance!!
        }
    }

    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val listener = object : LocationListener {
        override fun onLocationChanged(location: Location) {
            // setValue must run on the main thread; requestLocationUpdates without a Looper
            // delivers on the calling thread's looper, and onActive runs on the main thread.
            setValue(location)
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

        override fun onProviderEnabled(provider: String) {}

        override fun onProviderDisabled(provider: String) {}
    }

    override fun onActive() {
        super.onActive()
        try {
            val providers = locationManager.getProviders(true)
                    .filter { it == LocationManager.GPS_PROVIDER || it == LocationManager.NETWORK_PROVIDER }
            // Seeds only an empty LiveData: if GPS and network hold fixes with times 1000 and
            // 5000, the network fix (5000) is published; providers with no last fix are dropped by
            // mapNotNull.
            if (getValue() == null) {
                providers.mapNotNull { locationManager.getLastKnownLocation(it) }
                        .maxByOrNull { it.time }
                        ?.let { setValue(it) }
            }
            for (provider in providers) {
                // One listener on several providers is enough, since removeUpdates in onInactive
                // unregisters it from all of them at once.
                locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, listener)
            }
        } catch (e: SecurityException) {
            // location permission not granted: observers get nothing
            Timber.wtf(e)
        }
    }

    override fun onInactive() {
        super.onInactive()
        locationManager.removeUpdates(listener)
    }
}
