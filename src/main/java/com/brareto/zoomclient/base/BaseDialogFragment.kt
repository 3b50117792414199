/*
 * Gives dialog fragments an injected repository by building a component from the application's
 * builder plus a context module, then injecting itself before the superclass setup runs.
 */
package com.brareto.zoomclient.base

import android.os.Bundle
import android.support.v4.app.DialogFragment

import com.brareto.zoomclient.app.App
import com.brareto.zoomclient.data.Repository
import com.brareto.zoomclient.di.component.ApiComponent
import com.brareto.zoomclient.di.module.ContextModule

import javax.inject.Inject

abstract class BaseDialogFragment:DialogFragment() {

    @Inject
    lateinit var repository: Repository
    private var injector: ApiComponent? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        // Each force-unwrap throws if the fragment is detached or App.onCreate has not yet run.
        injector = (activity!!.application as App).netComponent!!.contextModule(ContextModule(context!!)).build()
        injector!!.inject(this)
        super.onCreate(savedInstanceState)
    }
}
