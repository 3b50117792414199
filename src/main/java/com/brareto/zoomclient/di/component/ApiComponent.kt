/*
 * Declares the Dagger graph built from the API, app and context modules; each inject method fills
 * the repository field of one of three base classes, as DaggerApiComponent shows.
 */
package com.brareto.zoomclient.di.component

import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.di.module.ApiModule
import com.brareto.zoomclient.di.module.AppModule
import com.brareto.zoomclient.di.module.ContextModule

import dagger.Component

@Component(modules = [ApiModule::class, AppModule::class, ContextModule::class])
interface ApiComponent {
    fun inject(activity: BaseActivity)
    fun inject(fragment: BaseDialogFragment)
    fun inject(fragment: BasicFragment)
}
