/*
 * Describes an order as a key and value wrapping its timestamps, status, info with ads and costs,
 * payment details and delivery contact. Every field is non-null.
 */
package com.brareto.zoomclient.data.model

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

/**
 * Only the nested Data and its parts are Parcelable, so an order can go into an Intent or Bundle
 * but this wrapper with key and value cannot.
 */
data class OrderStateModel(
    var data: Data,
    var key: String,
    var value: String
) {
    @Parcelize
    data class Data(
        var client_phone: String,
        var delivered_time: String,
        var delivery: Delivery,
        var delivery_accept_time: String,
        var id: Int,
        var info: Info,
        var on_way_time: String,
        var payment: Payment,
        var status_id: Int,
        var status_name: String
    ) : Parcelable {
        /**
         * Coordinates here are Strings and total_cost is a Double, while each Ad's total_cost is
         * an Int, so code combining them must convert.
         */
        @Parcelize
        data class Info(
            var ads: List<Ad>,
            var cost: Int,
            var delivery: String,
            var lat: String,
            var lng: String,
            var location: String,
            var service: String,
            var total_cost: Double
        ) : Parcelable {
            @Parcelize
            data class Ad(
                var amount: Int,
                var cost: Int,
                var id: Int,
                var image: String,
                var name: String,
                var total_cost: Int
            ) : Parcelable
        }

        @Parcelize
        data class Payment(
            var account_id: String,
            var amount: Double,
            var bank_name: String,
            var invoice: String,
            var owner_name: String,
            var pay_id: Int,
            var pay_name: String
        ) : Parcelable

        @Parcelize
        data class Delivery(
            var lat: String,
            var lng: String,
            var location: String,
            var name: String,
            var phone: String
        ) : Parcelable
    }
}
