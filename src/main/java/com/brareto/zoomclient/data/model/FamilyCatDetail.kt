/*
 * Holds a nested, fully nullable record: a wrapper with key, value and a Data payload whose ads
 * list holds Ad entries.
 */
package com.brareto.zoomclient.data.model

data class FamilyCatDetail(
    var data: Data?,
    var key: String?,
    var value: String?
){
    /**
     * Every property is a nullable var, so readers must handle null for each field, including the
     * ads list and each of its elements.
     */
    data class Data(
        var ads: List<Ad?>?,
        var avatar: String?,
        var desc: String?,
        var email: String?,
        var id: Int?,
        var is_favourite: Int?,
        var is_rated: Int?,
        var lat: String?,
        var lng: String?,
        var location: String?,
        var name: String?,
        var phone: String?,
        var rate: Int?,
        var work_from: String?,
        var work_to: String?
    ) {

        /**
         * Being a data class, two Ad instances are equal when all six properties match.
         */
        data class Ad(
            var cost: Int?,
            var id: Int?,
            var image: String?,
            var is_favourite: Int?,
            var name: String?,
            var new: Int?
        )
    }
}
