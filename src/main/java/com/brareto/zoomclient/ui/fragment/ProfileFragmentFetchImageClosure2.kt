package com.brareto.zoomclient.ui.fragment

import com.karumi.dexter.listener.DexterError
import com.karumi.dexter.listener.PermissionRequestErrorListener
import timber.log.Timber

internal object ProfileFragmentFetchImageClosure2 : PermissionRequestErrorListener {
    override fun onError(error: DexterError) {
        Timber.wtf(error.toString())
    }
}
