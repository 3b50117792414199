package com.brareto.zoomclient.ui.fragment

import android.location.Location
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Bound property reference to [ProfileFragment.location].
 */
internal class ProfileFragmentConfigureLocationClosure1x1(receiver: ProfileFragment) : MutablePropertyReference0(receiver) {
    override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(ProfileFragment::class.java)

    override val name: String get() = "location"

    override fun getSignature(): String = "getLocation()Landroid/location/Location;"

    override fun get(): Any? = (receiver as ProfileFragment).location

    override fun set(value: Any?) {
        (receiver as ProfileFragment).location = value as Location
    }
}
