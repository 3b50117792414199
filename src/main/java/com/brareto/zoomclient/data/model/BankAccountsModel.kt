/*
 * Pairs a key and value with an optional list of bank accounts; every field and every list element
 * may be null.
 */
package com.brareto.zoomclient.data.model

data class BankAccountsModel(
    var data: List<Data?>?,
    var key: String?,
    var value: String?
) {
    data class Data(
        var account_id: String?,
        var bank_logo: String?,
        var bank_name: String?,
        var eban_id: String?
    )
}
