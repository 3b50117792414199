package com.brareto.zoomclient

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

// The start command (see README): Robolectric is the app's host here. Starts the stand-in server, launches the
// launcher activity that the manifest declares, lets the splash route on, and prints the screen and its texts.
// Not a test: surefire runs it only when asked for by name (-Dtest=Start).
class Start : ServerCase() {

    @Test
    fun run() {
        println("stand-in server at ${server.baseUrl}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var screen: Activity = launch(Class.forName(launch.component!!.className) as Class<Activity>, launch)
        println("launched ${screen.javaClass.simpleName}")
        var next: Intent? = null
        // The splash routes by starting another activity, and the answer may come from the server,
        // hence the wait.
        waitUntil { next = nextStarted(); next != null }
        @Suppress("UNCHECKED_CAST")
        screen = launch(Class.forName(next!!.component!!.className) as Class<Activity>, next!!)
        println("reached ${screen.javaClass.simpleName}, showing:")
        texts(screen.window.decorView).forEach { println("  $it") }
    }

    /**
     * Depth-first. Hidden views and all their children are skipped. Empty text falls back to the
     * hint in brackets, and a view with neither gives nothing.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString().ifEmpty { view.hint?.let { "[$it]" } ?: "" }).filter { it.isNotEmpty() }
        else -> emptyList()
    }
}
