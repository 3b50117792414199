/*
 * Wraps a key, a value and a Data record holding a Category list and an unread notification count.
 */
package com.brareto.zoomclient.data.model

data class ServicesModel(
    var data: Data?,
    var key: String?,
    var value: String?
) {

    data class Data(
        var categories: List<Category>?,
        var unread_notifications: Int?
        ) {

        /**
         * Only name has a default, an empty string, and it can still be set to null.
         */
        data class Category(
            var id: Int?,
            var image: String?,
            var name: String? = ""
        )
    }
}
