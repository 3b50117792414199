/*
 * Wraps key, value and a list of Data entries, each linking a string to its own id, order_id and
 * status_id.
 */
package com.brareto.zoomclient.data.model

data class NotificationModel(
    var data : List<Data>,
    var key : String,
    var value : String
) {
    data class Data(
        var data : String,
        var id : Int,
        var order_id : Int,
        var status_id : Int
    )
}
