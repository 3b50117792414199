package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object ShopDetailActivityFetchDataClosure4 : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Timber.wtf(t)
    }
}
