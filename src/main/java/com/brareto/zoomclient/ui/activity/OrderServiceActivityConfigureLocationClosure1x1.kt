package com.brareto.zoomclient.ui.activity

import android.location.Location

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrderServiceActivityConfigureLocationClosure1x1(receiver: OrderServiceActivity) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer {
        return kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(
                OrderServiceActivity::class.java
        )
    }

    override val name: String
        get() = "location"

    override fun getSignature(): String {
        return "getLocation()Landroid/location/Location;"
    }

    override fun get(): Any? {
        return (receiver as OrderServiceActivity).location

    }

    override fun set(value: Any?) {
        (receiver as OrderServiceActivity).location = value as Location
    }
}
