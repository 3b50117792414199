package com.brareto.zoomclient.ui.activity

import android.location.Location

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RegisterActivityInitClosure1x1(activity: RegisterActivity) : MutablePropertyReference0(activity) {
  override fun get(): Any? = (receiver as RegisterActivity).location

  override fun set(value: Any?) {
    (receiver as RegisterActivity).location = value as Location
  }

  override val name: String
    get() = "location"

  override fun getOwner(): KDeclarationContainer = Reflection.getOrCreateKotlinClass(RegisterActivity::class.java)

  override fun getSignature(): String = "getLocation()Landroid/location/Location;"
}
