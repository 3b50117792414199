/*
 * Holds three nullable var strings, so every read needs a null check.
 */
package com.brareto.zoomclient.data.model

data class AboutModel(
    var data: String?,
    var key: String?,
    var value: String?
)
