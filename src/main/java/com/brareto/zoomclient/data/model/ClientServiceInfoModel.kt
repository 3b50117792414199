/*
 * Holds a key/value pair and one record of data: cost, details, type, an integer provider_accept,
 * a location with string coordinates, and a list of ads.
 */
package com.brareto.zoomclient.data.model

data class ClientServiceInfoModel(
    var data: Data,
    var key: String,
    var value: String
) {
    data class Data(
        var ads: List<Ad>,
        var cost: Int,
        var details: String,
        var id: Int,
        var lat: String,
        var lng: String,
        var location: String,
        var provider_accept: Int,
        var type: String
    ) {
        /**
         * Each ad carries only an id and an image string.
         */
        data class Ad(
            var id: Int,
            var image: String
        )
    }
}
