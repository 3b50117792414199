/*
 * Shows the signed-in client's service orders in three tabs: waiting for acceptance, in progress
 * and finished. A single network fetch supplies all three lists. init builds the loading dialog,
 * the list layout and the adapters, then the toolbar, and then runs the request on an IO thread
 * and handles the result on the main thread. The result is stored only when the response value is
 * "1"; the tab buttons are wired only then, and the waiting tab is shown first. Each tab recolors
 * the buttons and points the one shared RecyclerView at that tab's adapter, or shows the
 * empty-state text.
 */
package com.brareto.zoomclient.ui.activity

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.ClientServicesModel
import com.brareto.zoomclient.ui.adapter.ServiceFinishededAdapter
import com.brareto.zoomclient.ui.adapter.ServiceNeedAcceptedAdapter
import com.brareto.zoomclient.ui.adapter.ServiceOnProgressedAdapter

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_services.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class ServicesActivity : BaseActivity() {

    /**
     * Assigned only in the fetch success branch. The tab loaders read it, and they are reachable
     * only after setupControllers has run in that same branch.
     */
    lateinit var clientServices: ClientServicesModel.Data
    lateinit var alertDialog: AlertDialog
    lateinit var serviceNeedAcceptedAdapter: ServiceNeedAcceptedAdapter
    lateinit var serviceOnProgressedAdapter: ServiceOnProgressedAdapter
    lateinit var serviceFinishededAdapter: ServiceFinishededAdapter

    /**
     * Holds the fetch subscription so onDestroy can cancel it.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * initComponent must run first: doOnSubscribe shows alertDialog, and the success handler uses
     * the adapters, so both must already exist.
     */
    override fun init(savedInstanceState: Bundle?) {
        initComponent()
        setupToolbarConfig()
        fetchData()
    }

    private fun fetchData() {
        // The !! throws if the stored user has no data. The user id is the only parameter sent to
        // the endpoint.
        compositeDisposable.add(repository.api.clientServices(repository.globalPreference.user.data!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { alertDialog.show() }
                .doFinally { alertDialog.dismiss() }
                .subscribe({ clientServicesModel: ClientServicesModel ->
                    if (clientServicesModel.value != null && clientServicesModel.value == "1") {
                        // Reached only when value equals "1". For any other value the listeners
                        // are never set, so the tab buttons do nothing.
                        clientServices = clientServicesModel.data!!
                        setupControllers()
                        loadWaitOrders()
                    }
                }, { t: Throwable? ->
                    Timber.wtf(t)
                    // Failures are logged, and the user sees the connectivity message. The tabs
                    // stay unwired.
                    Toasty.error(this, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                }))
    }

    /**
     * Each listener tints its own button with colorAccent and the other two with lightGray, then
     * loads its list. The selected tab is kept only in these tints.
     */
    private fun setupControllers() {
        btn_wait.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            btn_progress.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            loadWaitOrders()
        }

        btn_progress.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_progress.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            loadOnProgressOrders()
        }

        btn_done.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_progress.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            loadDoneOrders()
        }
    }

    private fun loadDoneOrders() {
        // An empty list hides the RecyclerView and shows tv_no_services instead. The !! throws if
        // finished is null.
        if (clientServices.finished!!.isEmpty()) {
            tv_no_services.visibility = View.VISIBLE
            rv_services.visibility = View.GONE
        } else {
            tv_no_services.visibility = View.GONE
            rv_services.visibility = View.VISIBLE
            // The data is swapped in before the adapter is attached, so the list shows the new
            // items as soon as it is displayed.
            serviceFinishededAdapter.swapData(clientServices.finished)
            rv_services.adapter = serviceFinishededAdapter
        }
    }

    private fun loadOnProgressOrders() {
        // Same empty or non-empty switch as the other tabs, reading on_progress.
        if (clientServices.on_progress!!.isEmpty()) {
            tv_no_services.visibility = View.VISIBLE
            rv_services.visibility = View.GONE
        } else {
            tv_no_services.visibility = View.GONE
            rv_services.visibility = View.VISIBLE
            serviceOnProgressedAdapter.swapData(clientServices.on_progress)
            rv_services.adapter = serviceOnProgressedAdapter
        }
    }

    private fun loadWaitOrders() {
        // Also called right after a successful fetch, which makes the waiting tab the default
        // view.
        if (clientServices.need_accept!!.isEmpty()) {
            tv_no_services.visibility = View.VISIBLE
            rv_services.visibility = View.GONE
        } else {
            tv_no_services.visibility = View.GONE
            rv_services.visibility = View.VISIBLE
            serviceNeedAcceptedAdapter.swapData(clientServices.need_accept)
            rv_services.adapter = serviceNeedAcceptedAdapter
        }


    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_services
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    private fun initComponent() {
        alertDialog = SpotsDialog.Builder()
                .setContext(this)
                .setMessage(getString(R.string.loading))
                .build()
        rv_services.layoutManager = LinearLayoutManager(this)

        // When is_service is 1, the click opens OrderDetailActivity; any other value opens
        // OrderDriverDetailActivity. STILL_NEED is true for orders that are still awaiting
        // acceptance.
        serviceNeedAcceptedAdapter = ServiceNeedAcceptedAdapter {
            if (it.is_service == 1) {
                startActivity(intentFor<OrderDetailActivity>()
                        .putExtras(Bundle().apply { putInt("ORDER_ID", it.id); putBoolean("STILL_NEED", true) })
                )
            } else {

                startActivity(intentFor<OrderDriverDetailActivity>()
                        .putExtras(Bundle().apply { putInt("ORDER_ID", it.id); putBoolean("STILL_NEED", true) })
                )
            }
        }

        // Same routing as the waiting adapter, but STILL_NEED is false for orders that are in
        // progress.
        serviceOnProgressedAdapter = ServiceOnProgressedAdapter {
            if (it.is_service == 1) {
                startActivity(intentFor<OrderDetailActivity>()
                        .putExtras(Bundle().apply { putInt("ORDER_ID", it.id); putBoolean("STILL_NEED", false) })
                )
            } else {

                startActivity(intentFor<OrderDriverDetailActivity>()
                        .putExtras(Bundle().apply { putInt("ORDER_ID", it.id); putBoolean("STILL_NEED", false) })
                )
            }
        }

        // No click handler is given, so finished orders open no detail screen from here.
        serviceFinishededAdapter = ServiceFinishededAdapter()

    }

    private fun setupToolbarConfig() {
        // The action bar and the title are taken from views inside the included toolbar layout.
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.services)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a fetch that is still pending, so its callbacks cannot touch the views
        // or the dialog after the activity is gone.
        compositeDisposable.dispose()
    }
}
