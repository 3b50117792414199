/*
 * Holds a key/value pair and nested data that lists orders, each with a cost, id, image, name,
 * creation time and location.
 */
package com.brareto.zoomclient.data.model

data class CartModel(
    var data: Data,
    var key: String,
    var value: String
) {
    data class Data(
        var orders: List<Order>
    ) {
        /**
         * lat and lng are plain strings here, so any numeric use must parse them first.
         */
        data class Order(
            var cost: Int,
            var created_at: String,
            var id: Int,
            var image: String,
            var lat: String,
            var lng: String,
            var location: String,
            var name: String
        )
    }
}
