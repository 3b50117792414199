/*
 * Carries only key, msg and value, each nullable, unlike LoginModel's fields.
 */
package com.brareto.zoomclient.data.model

data class MainResponseModel(
    var key: String?,
    var msg: String?,
    var value: String?
)
