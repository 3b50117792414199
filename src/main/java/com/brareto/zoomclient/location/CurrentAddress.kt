package com.brareto.zoomclient.location

import android.content.Context
import android.location.Geocoder
import android.location.Location

import timber.log.Timber

import java.io.IOException
import java.util.Locale

/**
 * Parts of the address found for a location, as text ("null" when the part is missing).
 * 1 = city (locality), 3 = street (thoroughfare, else feature name), 9 = district (sub-locality).
 */
class CurrentAddress(context: Context, lang: String) {

    private val geocoder = Geocoder(context, Locale(lang))

    fun getAddressElement(index: Int, location: Location): String {
        return try {
            val address = geocoder.getFromLocation(location.latitude, location.longitude, 1)
                    ?.firstOrNull() ?: return "null"
            when (index) {
                1 -> "${address.locality}"
                3 -> "${address.thoroughfare ?: address.featureName}"
                9 -> "${address.subLocality}"
                else -> "${address.getAddressLine(0)}"
            }
        } catch (e: IOException) {
            Timber.wtf(e)
            "null"
        }
    }
}
