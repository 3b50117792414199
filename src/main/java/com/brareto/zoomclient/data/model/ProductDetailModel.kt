/*
 * Mutable, fully nullable data classes holding product details: a key/value pair around a nested
 * product with its image and review lists.
 */
package com.brareto.zoomclient.data.model

data class ProductDetailModel(

    var data: Data?,
    var key: String?,
    var value: String?
) {
    /**
     * Every field may be null, lists included, so callers must check before use; is_favourite is
     * stored as an Int, not a Boolean.
     */
    data class Data(
        var cost: Int?,
        var desc: String?,
        var id: Int?,
        var images: List<Image?>?,
        var is_favourite: Int?,
        var name: String?,
        var reviews: List<Review?>?
    ) {
        data class Image(
            var id: Int?,
            var image: String?
        )

        data class Review(
            var comment: String?,
            var created_at: String?,
            var id: Int?,
            var image: String?,
            var name: String?
        )
    }
}
