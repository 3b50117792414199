/*
 * Matches AboutModel's shape, except that data is a nullable Int, not a String.
 */
package com.brareto.zoomclient.data.model

data class BalanceModel(
    var data: Int?,
    var key: String?,
    var value: String?
)
