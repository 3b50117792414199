package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object ShopDetailActivityAddToFavoriteClosure2 : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        Timber.wtf(t)
    }
}
