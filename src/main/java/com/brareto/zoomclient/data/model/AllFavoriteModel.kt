/*
 * Wraps two non-null mutable lists, ads and providers, beside two plain strings, and every field
 * is a non-null var.
 */
package com.brareto.zoomclient.data.model

data class AllFavoriteModel(
    var data: Data,
    var key: String,
    var value: String
) {
    /**
     * A data class copy is shallow, so a copy shares these same lists.
     */
    data class Data(
        var ads: MutableList<Ad>,
        var providers: MutableList<Provider>
    ) {
        /**
         * lat and lng are strings, not numbers, so callers must parse them.
         */
        data class Provider(
            var id: Int,
            var image: String,
            var lat: String,
            var lng: String,
            var location: String,
            var name: String,
            var role_id: Int,
            var role_type: String
        )

        data class Ad(
            var cost: Int,
            var id: Int,
            var image: String,
            var name: String
        )
    }
}
