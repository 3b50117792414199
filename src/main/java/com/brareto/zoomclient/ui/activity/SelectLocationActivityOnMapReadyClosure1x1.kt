package com.brareto.zoomclient.ui.activity

import android.location.Location
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

// Bound reference to SelectLocationActivity.location
internal class SelectLocationActivityOnMapReadyClosure1x1(activity: SelectLocationActivity) : MutablePropertyReference0(activity) {
    override fun get(): Any? {
        return (receiver as SelectLocationActivity).location
    }

    override fun set(value: Any?) {
        (receiver as SelectLocationActivity).location = value as Location
    }

    override val name: String get() {
        return "location"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(SelectLocationActivity::class.java)
    }

    override fun getSignature(): String {
        return "getLocation()Landroid/location/Location;"
    }
}
