package com.brareto.zoomclient.ui.activity

import io.reactivex.functions.Consumer
import timber.log.Timber

internal object DriverDetailActivityAddReviewToDriverClosure4 : Consumer<Throwable> {
  override fun accept(throwable: Throwable) {
    Timber.wtf(throwable)
  }
}
