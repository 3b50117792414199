/*
 * Holds one service provider's details as a nested tree of data classes: an outer key and value
 * beside a Data record, which carries a Review list.
 */
package com.brareto.zoomclient.data.model

data class ServiceProviderDetailsModel(
    var data: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var avatar: String?,
        var desc: String?,
        var email: String?,
        var id :Int?,
        var is_favourite :Int?,
        var is_rated: Int?,
        var lat: String?,
        var lng :String?,
        var location: String?,
        var name: String?,
        var phone: String?,
        var rate :Int?,
        var reviews: List<Review>?,
        var view: Int?,
        var work_from:String?,
        var work_to: String?
    ){
        /**
         * Every Review field is nullable with no default, so each must be passed, even if only as
         * null.
         */
        data class Review(
            var comment: String?,
            var created_at: String?,
            var id: Int?,
            var image: String ?,
            var name: String?
        )
    }
}
