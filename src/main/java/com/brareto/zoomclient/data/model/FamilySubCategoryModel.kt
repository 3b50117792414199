/*
 * Nested data classes whose fields are all nullable: a key, a value and a list of providers, each
 * with id, image, name, text location, string coordinates and an Int is_favourite flag.
 */
package com.brareto.zoomclient.data.model

data class FamilySubCategoryModel(
    var data: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var providers: List<Provider>?
    ) {
        data class Provider(
            var id: Int?,
            var image: String?,
            var is_favourite: Int?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )
    }
}
