/*
 * A Parcelable pair of latitude and longitude Doubles that can travel in an Intent or Bundle.
 */
package com.brareto.zoomclient.data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class LatLngModel(
    var lat: Double,
    var lng: Double
) : Parcelable
