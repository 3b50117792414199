/*
 * Models an order as nullable, mutable fields: an optional key and value beside Data, which holds
 * costs, location, coordinates as strings and a list of Ad line items.
 */
package com.brareto.zoomclient.data.model

data class OrderInfoModel(

    var `data`: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var ads: List<Ad>?,
        var cost: Double?,
        var delivery_cost: String?,
        var id: Int?,
        var lat: String?,
        var lng: String?,
        var location: String?,
        var provider_name: String?,
        var service_cost: String?,
        var total_cost: Double?
    ) {
        /**
         * Ad costs are Int, while the cost and total_cost fields of Data are Double.
         */
        data class Ad(
            var amount: Int?,
            var cost: Int?,
            var id: Int?,
            var image: String?,
            var name: String?,
            var total_cost: Int?
        )
    }
}
