package com.brareto.zoomclient.ui.activity

import android.location.Location
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.reflect.KDeclarationContainer

internal class OrderDriverActivityConfigureLocationClosure1x2(activity: OrderDriverActivity) : MutablePropertyReference0(activity) {
    override fun getOwner(): KDeclarationContainer = OrderDriverActivity::class

    override val name get() = "locationEnd"

    override fun getSignature() = "getLocationEnd()Landroid/location/Location;"

    override fun get(): Any? = (receiver as OrderDriverActivity).locationEnd

    override fun set(value: Any?) {
        (receiver as OrderDriverActivity).locationEnd = value as Location
    }
}
