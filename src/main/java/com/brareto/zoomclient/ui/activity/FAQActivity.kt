/*
 * Shows a list of frequently asked questions fetched from the repository API in the stored app
 * language. init sets up the toolbar, builds a dialog and attaches the adapter to the RecyclerView
 * before calling fetchData, so the adapter exists when results arrive on the main thread. The
 * request's subscription is kept in a CompositeDisposable that onDestroy disposes.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.adapter.FAQAdapter
import dmax.dialog.SpotsDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_faq.*
import timber.log.Timber

class FAQActivity : BaseActivity() {

  lateinit var alertDialog: AlertDialog
  lateinit var faqAdapter: FAQAdapter

  private val compositeDisposable = CompositeDisposable()

  override fun init(savedInstanceState: Bundle?) {
    setupToolbarConfig()
    alertDialog = SpotsDialog.Builder().setContext(this)
      .setMessage(getString(R.string.loading))
      .build()

    faqAdapter = FAQAdapter()
    rv_faq.layoutManager = LinearLayoutManager(this)
    rv_faq.adapter = faqAdapter

    fetchData()
  }

  private fun fetchData() {
    // The request runs on the io scheduler, and its result is delivered on the Android main thread
    // so the adapter can be updated.
    compositeDisposable.add(
      repository.api.Questions(
        repository.globalPreference.appLanguage
      )
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
          // Only a response whose value is "1" replaces the list; any other value leaves it as it
          // was.
          if (it.value == "1") {
            faqAdapter.swapData(it.data!!.questions!!)
          }
        }) {
          // Failures are only logged, so the list stays empty or unchanged.
          Timber.wtf(it)
        }
    )
  }

  fun setupToolbarConfig() {
    setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
    toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.faq)
    toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
  }

  override fun onDestroy() {
    super.onDestroy()
    // Disposing cancels a pending request so its callback cannot reach the adapter after the
    // activity is gone.
    compositeDisposable.dispose()
  }

  override fun fullScreen(): Boolean {
    return false
  }

  override fun getLayoutRes(): Int {
    return R.layout.activity_faq
  }

  override fun hideInputType(): Boolean {
    return true
  }
}
