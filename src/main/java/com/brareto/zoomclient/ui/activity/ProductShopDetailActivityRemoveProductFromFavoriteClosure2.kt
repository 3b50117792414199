package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer

import timber.log.Timber

internal object ProductShopDetailActivityRemoveProductFromFavoriteClosure2 : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        Timber.wtf(it)
    }
}
