/*
 * Shows a full-screen splash, waits three seconds on a background thread, then opens MainActivity
 * if a user is logged in, or LoginActivity otherwise. The chosen screen starts in a fresh task,
 * and the splash finishes.
 */
package com.brareto.zoomclient.ui.activity

import android.os.Bundle

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

class SplashActivity : BaseActivity() {

    override fun init(savedInstanceState: Bundle?) {
        // Keep the splash visible for a moment, then route by login state
        Thread {
            Thread.sleep(3000)
            // Skips navigation if the splash was closed during the wait.
            if (isFinishing || isDestroyed) return@Thread
            if (repository.globalPreference.isUserLogged()) {
                // newTask with clearTask empties the back stack, so Back cannot return to the
                // splash.
                startActivity(intentFor<MainActivity>().newTask().clearTask())
                finish()
            } else {
                startActivity(intentFor<LoginActivity>().newTask().clearTask())
                finish()
            }
        }.start()
    }

    override fun fullScreen(): Boolean = true

    override fun getLayoutRes(): Int = R.layout.activity_splash

    override fun hideInputType(): Boolean = false
}
