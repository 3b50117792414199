/*
 * Holds a client's orders grouped into four status lists, with each entry carrying cost, name,
 * image, location and timestamp. Every property is a nullable var, so absent fields stay null, and
 * the lists themselves may be null or contain null entries.
 */
package com.brareto.zoomclient.data.model

data class ClientOrdersModel(
    var `data`: Data?,
    var key: String?,
    var value: String?
){
    /**
     * Each list has its own nested class even though all four declare identical fields, so entries
     * cannot be moved between lists without copying them into the other type.
     */
    data class Data(
        var finished: List<Finished?>?,
        var has_accepted: List<HasAccepted?>?,
        var need_accept: List<NeedAccept?>?,
        var on_progress: List<OnProgres?>?
    ) {
        /**
         * lat and lng are strings, so callers must parse them before any numeric use.
         */
        data class HasAccepted(
            var cost: Double?,
            var created_at: String?,
            var id: Int?,
            var image: String?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )

        data class OnProgres(
            var cost: Double?,
            var created_at: String?,
            var id: Int?,
            var image: String?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )

        data class Finished(
            var cost: Double?,
            var created_at: String?,
            var id: Int?,
            var image: String?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )

        data class NeedAccept(
            var cost: Double?,
            var created_at: String?,
            var id: Int?,
            var image: String?,
            var lat: String?,
            var lng: String?,
            var location: String?,
            var name: String?
        )
    }
}
