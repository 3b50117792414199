// Stand-in for org.jetbrains.anko (anko-commons) Intent/Bundle helpers: anko is not served by the registry.
package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

inline fun <reified T : Activity> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    Intent(this, T::class.java).apply { if (params.isNotEmpty()) putExtras(bundleOf(*params)) }

inline fun <reified T : Activity> Activity.startActivityForResult(requestCode: Int, vararg params: Pair<String, Any?>) =
    startActivityForResult(intentFor<T>(*params), requestCode)

fun Intent.newTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

fun Intent.clearTask(): Intent = addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)

fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val bundle = Bundle()
    for ((key, value) in params) {
        putValue(bundle, key, value)
    }
    return bundle
}

/**
 * Unlike anko, which also accepts primitive and object arrays and throws AnkoException for other
 * types, this stub rejects arrays with IllegalArgumentException.
 */
private fun putValue(bundle: Bundle, key: String, value: Any?) {
    when (value) {
        null -> bundle.putSerializable(key, null)
        is Int -> bundle.putInt(key, value)
        is Long -> bundle.putLong(key, value)
        is Short -> bundle.putShort(key, value)
        is Byte -> bundle.putByte(key, value)
        is Char -> bundle.putChar(key, value)
        is Boolean -> bundle.putBoolean(key, value)
        is Double -> bundle.putDouble(key, value)
        is Float -> bundle.putFloat(key, value)
        is String -> bundle.putString(key, value)
        is CharSequence -> bundle.putCharSequence(key, value)
        is Bundle -> bundle.putBundle(key, value)
        is Parcelable -> bundle.putParcelable(key, value)
        is Serializable -> bundle.putSerializable(key, value)
        else -> throw IllegalArgumentException("Extra \"$key\" has unsupported type ${value.javaClass.name}")
    }
}
