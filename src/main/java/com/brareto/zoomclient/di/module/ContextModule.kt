/*
 * Hands Dagger the Context given to the constructor, which GlobalPreference receives.
 */
package com.brareto.zoomclient.di.module

import android.content.Context

import dagger.Module
import dagger.Provides

@Module
class ContextModule(private val context: Context) {

    @Provides
    fun provideContext(): Context = context
}
