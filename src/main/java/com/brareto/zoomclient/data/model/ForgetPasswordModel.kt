/*
 * Holds a nullable key and value and a non-null msg string.
 */
package com.brareto.zoomclient.data.model

data class ForgetPasswordModel(
    var key: String?,
    var msg: String,
    var value: String?
)
