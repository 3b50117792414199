/*
 * Shows the providers that match a search text passed in the launching intent, in a two-column
 * grid. init builds the loading dialog, reads the text, sets up the toolbar and the adapter's
 * click handler, and only then calls startSearching, which needs the adapter to exist. The search
 * runs on an IO thread and its reply is handled on the main thread, where an empty provider list
 * swaps the grid for a no-result label. Tapping a result opens a detail screen chosen by the
 * provider's role, and onDestroy disposes any pending requests.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.Toolbar
import android.widget.ImageView
import android.widget.TextView

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.ui.adapter.SearchAdapter

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_search.*

import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.intentFor

import timber.log.Timber

class SearchActivity : BaseActivity() {
    /**
     * Text sent to the search API; it stays empty when the activity is started without extras.
     */
    var search = ""
    private lateinit var searchAdapter: SearchAdapter
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog

    override fun getLayoutRes(): Int =
        R.layout.activity_search

    override fun init(savedInstanceState: Bundle?) {

        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        // When extras are present, a missing "SEARCH_TEXT" string throws at the !!.
        if (intent.extras != null) search = intent.extras!!.getString("SEARCH_TEXT")!!
        setupToolbarConfig()
        // Open the detail screen that matches the provider's role
        searchAdapter = SearchAdapter {
            // Roles 2, 5 and 6 open ShopDetailActivity, ServiceDetailActivity and
            // DriverDetailActivity with the same set of extras; a tap on any other role does
            // nothing. The provider's id and name must be non-null or the !! throws.
            when(it.role){
                2->{
                    startActivity(intentFor<ShopDetailActivity>().putExtras(bundleOf("PROVIDER_ID" to it.id!!,
                        "PROVIDER_NAME" to it.name!!, "TYPE" to 10,
                        "CAT_ID" to 10, "CAT_NAME" to "ay 7aga")))
                }

                5->{
                    startActivity(intentFor<ServiceDetailActivity>().putExtras(bundleOf("PROVIDER_ID" to it.id!!,
                        "PROVIDER_NAME" to it.name!!, "TYPE" to 10,
                        "CAT_ID" to 10, "CAT_NAME" to "ay 7aga")))
                }

                6->{
                    startActivity(intentFor<DriverDetailActivity>().putExtras(bundleOf("PROVIDER_ID" to it.id!!,
                        "PROVIDER_NAME" to it.name!!, "TYPE" to 10,
                        "CAT_ID" to 10, "CAT_NAME" to "ay 7aga")))
                }
            }


        }
        startSearching()
    }

    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.search_result)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // The back icon runs the superclass's onBackPressed, the same handling as the system
            // Back button would reach there.
            super.onBackPressed()
        }
    }

    private fun removeFromFavorite(id: Int?) {
        // Calls removeFamProductToFavorite with the stored user's id and the given id; the result
        // is ignored and errors are only logged. Both the stored user data and the given id must
        // be non-null or the !! throws.
        compositeDisposable.add(repository.api.removeFamProductToFavorite(repository.globalPreference.user.data!!.id,id!!)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe( {}, {Timber.wtf(it)})
        )
    }

    private fun startSearching() {
        // The layout manager and adapter are attached before the request starts, so results can be
        // swapped in as soon as the reply arrives.
        rv_search.layoutManager = GridLayoutManager(this, 2)
        rv_search.adapter = searchAdapter
        compositeDisposable.add(
                repository!!.api.search(
                        search
                )
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doAfterTerminate { alertDialog.dismiss() }
                        .subscribe({
                            run {
                                // A value other than "1" leaves the grid as it is and shows no
                                // message.
                                if (it.value.equals("1")) {

                                    // An empty list hides the grid and shows tv_no_result;
                                    // otherwise null entries are dropped before the list reaches
                                    // the adapter, so three providers with one null show as two
                                    // items.
                                    if (it.data!!.providers!!.isEmpty()) {
                                        rv_search.visibility = android.view.View.GONE
                                        tv_no_result.visibility = android.view.View.VISIBLE
                                    } else {
                                        searchAdapter.swapData(it.data!!.providers!!.filterNotNull())
                                    }


                                }

                            }
                        }, {
                            // Errors are only logged; no message is shown to the user.
                            Timber.wtf(it)
                        })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the search or favorite-removal request if it is still running, so no callback
        // reaches the destroyed views.
        compositeDisposable.dispose()
    }

    override fun fullScreen(): Boolean = false

    override fun hideInputType(): Boolean = false
}
