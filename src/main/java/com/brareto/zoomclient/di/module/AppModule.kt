/*
 * Hands Dagger the App instance given to the constructor.
 */
package com.brareto.zoomclient.di.module

import com.brareto.zoomclient.app.App

import dagger.Module
import dagger.Provides

@Module
class AppModule(private val app: App) {

    @Provides
    fun provideApp(): App = app
}
