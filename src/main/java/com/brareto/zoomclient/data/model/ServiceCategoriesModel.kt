/*
 * Nested data classes hold an optional Data wrapping a nullable list of nullable Service entries,
 * beside nullable key and value strings.
 */
package com.brareto.zoomclient.data.model

data class ServiceCategoriesModel(
    var `data`: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var services: List<Service?>?
    ) {
        /**
         * Every field may be null, and lat and lng are strings, so they need parsing before any
         * numeric use.
         */
        data class Service(
            var id: Int?,
            var image: String?,
            var is_driver: Int?,
            var is_favourite: Int?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )
    }
}
