package com.brareto.zoomclient.ui.fragment

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object ProfileFragmentStartUpdateProfileClosure8 : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        Timber.wtf(t)
    }
}
