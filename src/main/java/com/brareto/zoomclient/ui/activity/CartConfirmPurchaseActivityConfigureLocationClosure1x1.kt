package com.brareto.zoomclient.ui.activity

import android.location.Location

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class CartConfirmPurchaseActivityConfigureLocationClosure1x1(activity: CartConfirmPurchaseActivity) : MutablePropertyReference0(activity) {

    override fun get(): Any? {
        return (receiver as CartConfirmPurchaseActivity).location
    }

    override fun set(value: Any?) {
        (receiver as CartConfirmPurchaseActivity).location = value as Location
    }

    override val name: String
        get() = "location"

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(CartConfirmPurchaseActivity::class.java)
    }

    override fun getSignature(): String {
        return "getLocation()Landroid/location/Location;"
    }
}
