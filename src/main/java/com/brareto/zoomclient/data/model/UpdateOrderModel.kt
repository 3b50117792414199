/*
 * Pairs an order id with an amount, both nullable Ints.
 */
package com.brareto.zoomclient.data.model

data class UpdateOrderModel(
    var id: Int?,
    var amount: Int?
)
