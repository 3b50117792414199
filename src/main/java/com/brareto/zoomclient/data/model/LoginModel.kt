/*
 * Holds a login result: non-null key, msg and value strings plus a nested Data record with the
 * user's profile, balance and coordinates kept as strings.
 */
package com.brareto.zoomclient.data.model

data class LoginModel(
    var data : Data,
    var key : String,
    var msg : String,
    var value : String
) {
    data class Data(
        var avatar : String,
        var balance : Double,
        var email : String,
        var id : Int,
        var lang : String,
        var lat : String,
        var lng : String,
        var location : String,
        var mute : Int,
        var name : String,
        var phone : String
    )
}
