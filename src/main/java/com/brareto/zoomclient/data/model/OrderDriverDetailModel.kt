/*
 * Holds an order's key, value and nested trip data such as cost, type and start and end points.
 */
package com.brareto.zoomclient.data.model

data class OrderDriverDetailModel(
    var data: Data,
    var key: String,
    var value: String
){
    /**
     * Latitudes and longitudes are kept as strings, so callers must parse them before using them
     * as numbers.
     */
    data class Data(
        var cost: Int,
        var details: String,
        var end_lat: String,
        var end_lng: String,
        var end_location: String,
        var id: Int,
        var provider_accept: Int,
        var start_lat: String,
        var start_lng: String,
        var start_location: String,
        var type: String
    )
}
