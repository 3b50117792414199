/*
 * Holds a nested, mutable record: a key and value string plus a Data object carrying three lists,
 * finished, need_accept and on_progress. Because these are data classes, equals, hashCode, copy
 * and toString compare and copy by value. Nothing here validates or converts any field.
 */
package com.brareto.zoomclient.data.model

data class ClientServicesModel(
    var data: Data,
    var key: String,
    var value: String
) {
    data class Data(
        var finished: List<Finished>,
        var need_accept: List<NeedAccept>,
        var on_progress: List<OnProgres>
    ) {
        /**
         * NeedAccept, Finished and OnProgres have identical fields but are separate types, so an
         * entry cannot move between lists without copying each field by hand. In all three, lat
         * and lng are Strings, so numeric use requires parsing.
         */
        data class NeedAccept(
            var cost: Int,
            var created_at: String,
            var details: String,
            var id: Int,
            var image: String,
            var is_service: Int,
            var lat: String,
            var lng: String,
            var location: String,
            var name: String,
        )

        data class Finished(
            var cost: Int,
            var created_at: String,
            var details: String,
            var id: Int,
            var image: String,
            var is_service: Int,
            var lat: String,
            var lng: String,
            var location: String,
            var name: String
        )

        data class OnProgres(
            var cost: Int,
            var created_at: String,
            var details: String,
            var id: Int,
            var image: String,
            var is_service: Int,
            var lat: String,
            var lng: String,
            var location: String,
            var name: String
        )
    }
}
