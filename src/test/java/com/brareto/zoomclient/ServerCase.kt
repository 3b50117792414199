package com.brareto.zoomclient

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.brareto.zoomclient.app.App
import com.brareto.zoomclient.data.model.LoginModel
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.location.CurrentLocation
import com.brareto.zoomclient.stub.StubServer
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.ui.fragment.MainFragment
import com.brareto.zoomclient.utils.GlobalPreference
import com.squareup.picasso.PicassoProvider
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

// Base of the app's tests: a fresh stand-in server for each test, with the app's API setting pointed at it.
@RunWith(RobolectricTestRunner::class)
abstract class ServerCase {
    lateinit var server: StubServer
    val app: App get() = RuntimeEnvironment.getApplication() as App
    val preference: GlobalPreference get() = GlobalPreference(app)

    @Before
    fun startServer() {
        // What Android does for each process and Robolectric not for each test: start the manifest's providers, and
        // make CurrentLocation's one instance afresh (Robolectric keeps it from the previous test's App)
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.brareto.zoomclient.com.squareup.picasso")
        CurrentLocation::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Port 0 lets the OS pick a free port. baseUrl carries the port actually chosen, which
        // changes each test.
        server = StubServer(0)
        server.start()
        // Set before anything builds the API, whether launch or loginDemo, so each test's calls
        // reach its own StubServer.
        System.setProperty("api.base.url", server.baseUrl)
    }

    @After
    fun stopServer() = server.stop()

    /**
     * setup() runs create, start and resume, so the returned activity is already visible.
     */
    fun <T : Activity> launch(type: Class<T>, intent: Intent = Intent(app, type)): T =
        Robolectric.buildActivity(type, intent).setup().get()

    /** Runs the main looper until [done] holds, as the app's Rx calls answer on other threads. */
    fun waitUntil(done: () -> Boolean) {
        // Gives up after ten seconds. The 20 ms sleep lets background threads post their answers
        // between passes.
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out")
    }

    /** Opens MainActivity (or uses [main]) and taps row [row] of its drawer; returns the Intent the row started. */
    fun drawerRow(row: Int, main: MainActivity = launch(MainActivity::class.java)): Intent {
        val rv = main.findViewById<RecyclerView>(R.id.rv_nav)
        // A row that is not laid out has no view holder and gives null. Scrolling and idling first
        // makes it exist.
        rv.scrollToPosition(row)
        shadowOf(Looper.getMainLooper()).idle()
        rv.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        return nextStarted()!!
    }

    /** Opens MainActivity with the Intent the app started and checks that it shows the home tab under the "main" title. */
    fun openHome(intent: Intent): MainActivity = launch(MainActivity::class.java, intent).also { main ->
        waitUntil { main.supportFragmentManager.findFragmentById(R.id.container) is MainFragment }
        assertEquals(main.getString(R.string.main), main.findViewById<TextView>(R.id.tv_name).text.toString())
    }

    /** Runs [taps] with the app's io work held back, then lets that work run in the order the taps started it. */
    fun beforeAnswers(taps: () -> Unit) {
        // Only chains that call subscribeOn(io) inside taps are held, because the handler replaces
        // Schedulers.io() from here on.
        val io = TestScheduler()
        RxJavaPlugins.setIoSchedulerHandler { io }
        try {
            taps()
            // Runs the held tasks on this thread in the order they were queued.
            io.triggerActions()
        } finally {
            // Resets in finally so that later tests get the real io scheduler even if taps throws.
            // This clears every RxJavaPlugins hook.
            RxJavaPlugins.reset()
        }
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Stores the demo user as LoginActivity does after a successful login. */
    fun loginDemo(): LoginModel {
        // Blocks on a real API call, so StubServer must accept this phone and password.
        val user = ApiModule.provideApi().login("en", "0500000000", "123456", "", "android").blockingFirst()
        // Type 1, not the 0 that CartFragment and the tests treat as a visitor.
        preference.setUserType(1)
        preference.login(user)
        return user
    }
}
