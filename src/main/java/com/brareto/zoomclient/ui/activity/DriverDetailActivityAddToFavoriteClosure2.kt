package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object DriverDetailActivityAddToFavoriteClosure2 : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    Timber.wtf(throwable)
  }
}
