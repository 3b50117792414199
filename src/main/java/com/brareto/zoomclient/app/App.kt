/*
 * Plants a release logging tree and prepares a builder holding the API and application modules
 * when the process starts.
 */
package com.brareto.zoomclient.app

import android.app.Application

import com.brareto.zoomclient.di.component.DaggerApiComponent
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.di.module.AppModule
import com.brareto.zoomclient.utils.ReleaseTree

import timber.log.Timber

class App : Application() {

    /**
     * Stays null until onCreate runs; the base dialog fragment and base view model add a context
     * module to it and build.
     */
    var netComponent: DaggerApiComponent.Builder? = null
        private set

    override fun onCreate() {
        super.onCreate()
        Timber.plant(ReleaseTree())
        netComponent = DaggerApiComponent.builder()
                .apiModule(ApiModule)
                .appModule(AppModule(this))
    }
}
