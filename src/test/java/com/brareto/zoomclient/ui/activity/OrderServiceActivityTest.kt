/*
 * Tests OrderServiceActivity, the service order form for provider 10, reached from
 * ServiceDetailActivity. Setup registers a content provider and an input stream for one photo Uri,
 * grants location and storage permissions, and simulates a GPS fix. pickPhoto answers the chooser
 * with that Uri and pickLocation returns SelectLocationActivity's result, so a full order sends
 * the photo bytes, the fix and the description to the stub server. The tests also check that
 * photos, location and description are demanded in that order, and that a point picked with no fix
 * is kept.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest.permission.*
import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.location.*
import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.ServerCase
import com.brareto.zoomclient.data.model.LatLngModel
import kotlinx.android.synthetic.main.activity_order_service.*
import org.junit.*
import org.junit.Assert.*
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class OrderServiceActivityTest : ServerCase() {

    // The gallery's provider that a picked Uri points to; its bytes are a real 1x1 PNG
    class Gallery : ContentProvider() {
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("sink.png")) }
        /**
         * Writes change nothing: insert returns null and update and delete report 0 rows.
         */
        override fun insert(uri: Uri, v: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    }

    /**
     * The Uri's authority is the name the provider is registered under in setUp.
     */
    private val photo = Uri.parse("content://gallery/images/7")
    /**
     * The bytes are kept so the uploaded file can be compared with them byte for byte.
     */
    private val png = java.util.Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==")

    @Before
    fun setUp() {
        loginDemo()
        // Registering under the authority gallery routes the photo Uri's type and name queries to
        // Gallery.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        // The content resolver shadow serves the PNG bytes when the app opens the photo Uri for
        // reading.
        shadowOf(app.contentResolver).registerInputStreamSupplier(photo) { png.inputStream() }
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location("gps").apply { latitude = 24.71; longitude = 46.67 })
    }

    // From the order button of "Fast Plumbing" (10)
    private fun orderScreen(): OrderServiceActivity {
        val detail = launch(ServiceDetailActivity::class.java, Intent(app, ServiceDetailActivity::class.java).putExtra("PROVIDER_ID", 10)
                .putExtra("PROVIDER_NAME", "Fast Plumbing").putExtra("CAT_ID", 1).putExtra("TYPE", 1).putExtra("CAT_NAME", "Maintenance"))
        // Waits until the detail screen has loaded provider 10 before pressing order.
        waitUntil { detail.servId == 10 }
        detail.findViewById<View>(R.id.bnt_order).performClick()
        return launch(OrderServiceActivity::class.java, nextStarted()!!)
    }

    // Dexter finds the permissions granted; the chooser answers with the picked Uri
    private fun pickPhoto(a: OrderServiceActivity) {
        a.iv_add_img.performClick()
        // The started intent must be a chooser. The result carries the photo Uri as its data, as a
        // gallery pick does.
        shadowOf(a).receiveResult(nextStarted()!!.also { assertEquals(Intent.ACTION_CHOOSER, it.action) }, Activity.RESULT_OK, Intent().setData(photo))
    }

    private fun pickLocation(a: OrderServiceActivity) {
        a.btn_location.performClick()
        val pick = nextStarted()!!
        val select = launch(SelectLocationActivity::class.java, pick)
        select.findViewById<View>(R.id.btn_select_location).performClick()
        shadowOf(a).receiveResult(pick, shadowOf(select).resultCode, shadowOf(select).resultIntent)
    }

    @Test
    fun ordersServiceWithPhotoLocationAndDescription() {
        val a = orderScreen()
        pickPhoto(a)
        pickLocation(a)
        a.et_desc.setText("Bathroom tap drips")
        a.btn_ask.performClick()
        waitUntil { a.isFinishing }
        assertEquals(listOf(MainActivity::class.java.name, "Your request was sent"), listOf(nextStarted()!!.component!!.className, toast()))
        val r = server.requestsOf(1).last()
        assertEquals(listOf(10, "Bathroom tap drips", "24.71", "46.67"), listOf(r.provider_id, r.details, r.lat, r.lng))
        // The image path stored with the request is fetched through the stub server's base URL,
        // and its bytes must equal the picked PNG.
        assertEquals(png.toList(), java.net.URL(server.baseUrl + r.images.single().image).readBytes().toList())
        val mine = launch(ServicesActivity::class.java) // my requests: the waiting ones are now 5
        // The wait ends only once the new request shows in the list.
        waitUntil { mine.findViewById<android.support.v7.widget.RecyclerView>(R.id.rv_services).adapter?.itemCount == 5 }
    }

    // Photos, then location, then description are checked in turn
    @Test
    fun eachMissingInputShowsItsMessage() {
        val a = orderScreen()
        a.btn_ask.performClick()
        assertEquals("Upload images", toast())
        pickPhoto(a)
        // One item in the images adapter shows the pick was accepted before the next message is
        // checked.
        assertEquals(1, a.rv_images.adapter!!.itemCount)
        a.btn_ask.performClick()
        assertEquals("Select your location", toast())
        pickLocation(a)
        a.btn_ask.performClick()
        assertEquals("This field is required", a.et_desc.error)
        // The count is still 8, so none of the refused attempts created a request.
        assertEquals(8, server.requestsOf(1).size)
    }

    // The point is picked on the map before any fix
    @Test
    fun takesAPointPickedBeforeAnyFix() {
        // With both providers disabled there is no fix, so the location can come only from the
        // result below.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach {
            shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(it, false)
        }
        val a = orderScreen()
        a.btn_location.performClick()
        shadowOf(a).receiveResult(nextStarted()!!, SelectLocationActivity.RESULT_CODE, Intent().putExtra("lat", 21.5).putExtra("lng", 39.2))
        // The activity keeps the received point exactly, 21.5 and 39.2.
        assertEquals(LatLngModel(21.5, 39.2), a.latLng)
    }
}
