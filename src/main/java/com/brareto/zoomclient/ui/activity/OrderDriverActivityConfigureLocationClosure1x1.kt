package com.brareto.zoomclient.ui.activity

import android.location.Location
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrderDriverActivityConfigureLocationClosure1x1(activity: OrderDriverActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer = OrderDriverActivity::class

    override val name get() = "locationStart"

    override fun getSignature() = "getLocationStart()Landroid/location/Location;"

    override fun get(): Any? = (receiver as OrderDriverActivity).locationStart

    override fun set(value: Any?) {
        (receiver as OrderDriverActivity).locationStart = value as Location
    }
}
