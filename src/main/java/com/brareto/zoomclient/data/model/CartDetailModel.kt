/*
 * Pairs a key and value with one nullable cart, which holds an id, a name and an optional list of
 * ads.
 */
package com.brareto.zoomclient.data.model

data class CartDetailModel(
    var data: Data?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var ads: List<Ad?>?,
        var id: Int?,
        var name: String?
    ) {
        /**
         * amount, cost and total_cost are stored as separate nullable Ints; this class computes
         * none of them from the others.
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
