package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object ProductShopDetailActivityAddReviewClosure4 : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.wtf(it)
    }
}
