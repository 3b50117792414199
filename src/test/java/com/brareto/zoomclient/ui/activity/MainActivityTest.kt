package com.brareto.zoomclient.ui.activity

import android.Manifest.permission.*
import android.location.Location
import com.brareto.zoomclient.ServerCase
import com.google.android.gms.location.LocationResult
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.*
import org.junit.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainActivityTest : ServerCase() {

    private fun main(): MainActivity {
        loginDemo()
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        return launch(MainActivity::class.java)
    }

    // J9: the fused provider (Google Play services, absent here) would hand the fix to MainActivity's callback
    @Test
    fun sendsLocationFixOfLoggedInUser() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        main().locationCallback.onLocationResult(LocationResult.create(listOf(Location("fused").apply { latitude = 21.49; longitude = 39.19 })))
        waitUntil { server.findUser("0500000000")!!.lat == "21.49" }
        assertEquals("39.19", server.findUser("0500000000")!!.lng)
    }

    // Without the permission it is asked for; once granted, the updates start without a crash
    @Test
    fun asksForLocationPermissionFirst() {
        val a = main()
        val asked = shadowOf(a).lastRequestedPermission
        assertEquals(listOf(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION), asked.requestedPermissions.toList())
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(0, 0))
    }
}
