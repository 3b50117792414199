/*
 * Builds a dependency component when each view model is constructed, from the application's
 * builder and a context module wrapping the application context.
 */
package com.brareto.zoomclient.base

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

import com.brareto.zoomclient.app.App
import com.brareto.zoomclient.di.component.ApiComponent
import com.brareto.zoomclient.di.module.ContextModule

abstract class BaseViewModel(application: Application) :AndroidViewModel(application) {
    private val injector: ApiComponent
    init {
        // The cast throws unless the application class is App.
        val app = application as App
        injector = app.netComponent!!.contextModule(ContextModule(app.applicationContext)).build()
        inject()
    }

    private fun inject() {
    }
}
