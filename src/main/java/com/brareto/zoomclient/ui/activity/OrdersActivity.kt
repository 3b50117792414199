/*
 * Fetches the signed-in client's orders once and shows them in four groups (need accept, has
 * accepted, on progress, finished), switched by four tab buttons that share a single RecyclerView.
 * init must build the loading dialog, the list's layout manager and the adapters before the
 * request starts, because the request shows the dialog and the load methods fill those adapters.
 * Only a response whose value is "1" stores the data, attaches the tab listeners and shows the
 * need-accept group, so the tabs do nothing until then. The request is kept in a
 * CompositeDisposable that is disposed in onDestroy.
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

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.data.model.ClientOrdersModel
import com.brareto.zoomclient.ui.adapter.OrderFinishedAdapter
import com.brareto.zoomclient.ui.adapter.OrderHasAcceptedAdapter
import com.brareto.zoomclient.ui.adapter.OrderNeedAcceptedAdapter
import com.brareto.zoomclient.ui.adapter.OrderOnProgressAdapter

import dmax.dialog.SpotsDialog

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_orders.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class OrdersActivity : BaseActivity() {
    private lateinit var alertDialog: AlertDialog
    private val compositeDisposable = CompositeDisposable()
    /**
     * Assigned only in the success branch of fetchData and read by every loader; the tab listeners
     * are attached after this assignment, because reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clientOrdersModel: ClientOrdersModel.Data
    lateinit var orderFinishedAdapter: OrderFinishedAdapter
    lateinit var orderNeedAcceptedAdapter: OrderNeedAcceptedAdapter
    lateinit var orderHasAcceptedAdapter: OrderHasAcceptedAdapter
    lateinit var orderOnProgressAdapter: OrderOnProgressAdapter
    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels a request still in flight, so its handlers do not later touch the
        // views or dialog of a destroyed activity.
        compositeDisposable.dispose()
    }

    override fun fullScreen(): Boolean {
        return false
    }

    override fun hideInputType(): Boolean {
        return false
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_orders
    }

    /**
     * The order of these calls matters: fetchData shows alertDialog on subscribe and its result
     * fills the adapters, and both are created in initialComponents.
     */
    override fun init(savedInstanceState: Bundle?) {
        initialComponents()
        setupToolbarConfig()
        fetchData()
    }

    /**
     * data!! throws if no user data is stored. The call runs on the io scheduler and delivers on
     * the main thread because the handlers change views. doFinally dismisses the dialog after
     * success, after error and on dispose alike.
     */
    private fun fetchData() {
        compositeDisposable.add(
                repository.api.clientOrders(repository.globalPreference.user.data!!.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doFinally { alertDialog.dismiss() }
                        .subscribe({
                            // Any other value leaves the tabs without listeners and the list
                            // unchanged, and an error is only logged, so the screen shows no
                            // message in either case.
                            if (it.value == "1") {
                                clientOrdersModel = it.data!!
                                setupController()
                                // The need-accept group is shown at once without a tap, but its
                                // button tint is not set here.
                                loadNeedAccepted()
                            }
                        }, { t ->
                            Timber.wtf(t)
                        }))
    }

    /**
     * Each listener tints its own button with the accent color and the other three light gray,
     * then loads its group. The four blocks differ only in which button gets the accent and which
     * loader runs.
     */
    private fun setupController() {
        btn_wait.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            btn_accept.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_ececute.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            loadNeedAccepted()
        }

        btn_accept.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_accept.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            btn_ececute.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            loadHasAccepted()
        }

        btn_ececute.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_accept.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_ececute.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            loadOnProgress()

        }

        btn_done.setOnClickListener {
            btn_wait.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_accept.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_ececute.backgroundTintList = ContextCompat.getColorStateList(this, R.color.lightGray)
            btn_done.backgroundTintList = ContextCompat.getColorStateList(this, R.color.colorAccent)
            loadFinishedOrder()

        }

    }

    /**
     * All four loaders follow this pattern. The !! throws if the response left the group null. An
     * empty list shows tv_no_orders and hides the list. Otherwise nulls are dropped: [a, null, b]
     * gives two rows, while [null] is not empty, so it shows the list with zero rows instead of
     * the label.
     */
    private fun loadOnProgress() {
        if (clientOrdersModel.on_progress!!.isEmpty()) {
            tv_no_orders.visibility = View.VISIBLE
            rv_orders.visibility = View.GONE
        } else {
            tv_no_orders.visibility = View.GONE
            rv_orders.visibility = View.VISIBLE
            orderOnProgressAdapter.swapData(clientOrdersModel.on_progress!!.filterNotNull())
            // The adapter is attached on every call because the same RecyclerView is shared by all
            // four groups.
            rv_orders.adapter = orderOnProgressAdapter
        }
    }

    private fun loadHasAccepted() {
        if (clientOrdersModel.has_accepted!!.isEmpty()) {
            tv_no_orders.visibility = View.VISIBLE
            rv_orders.visibility = View.GONE
        } else {
            tv_no_orders.visibility = View.GONE
            rv_orders.visibility = View.VISIBLE
            orderHasAcceptedAdapter.swapData(clientOrdersModel.has_accepted!!.filterNotNull())
            rv_orders.adapter = orderHasAcceptedAdapter
        }
    }

    private fun loadNeedAccepted() {
        if (clientOrdersModel.need_accept!!.isEmpty()) {
            tv_no_orders.visibility = View.VISIBLE
            rv_orders.visibility = View.GONE
        } else {
            tv_no_orders.visibility = View.GONE
            rv_orders.visibility = View.VISIBLE
            orderNeedAcceptedAdapter.swapData(clientOrdersModel.need_accept!!.filterNotNull())
            rv_orders.adapter = orderNeedAcceptedAdapter
        }
    }

    private fun loadFinishedOrder() {
        if (clientOrdersModel.finished!!.isEmpty()) {
            tv_no_orders.visibility = View.VISIBLE
            rv_orders.visibility = View.GONE
        } else {
            tv_no_orders.visibility = View.GONE
            rv_orders.visibility = View.VISIBLE
            orderFinishedAdapter.swapData(clientOrdersModel.finished!!.filterNotNull())
            rv_orders.adapter = orderFinishedAdapter
        }
    }


    private fun initialComponents() {
        // Built here so it already exists when fetchData's doOnSubscribe shows it.
        alertDialog = SpotsDialog.Builder().setContext(this).setMessage(getString(R.string.loading)).build()
        rv_orders.layoutManager = LinearLayoutManager(this)
        orderFinishedAdapter = OrderFinishedAdapter()
        // The row callback receives the order id and opens CartConfirmPurchaseActivity with
        // ORDER_ID and IS_WAITING set to true. The has-accepted adapter below sends the same
        // extras.
        orderNeedAcceptedAdapter = OrderNeedAcceptedAdapter { id: Int ->
            val bundle = Bundle()
            bundle.putInt("ORDER_ID", id)
            bundle.putBoolean("IS_WAITING", true)
            startActivity(intentFor<CartConfirmPurchaseActivity>().putExtras(bundle))
        }
        // On-progress rows open OrderStateActivity with only ORDER_ID. The finished adapter above
        // is built without a row callback.
        orderOnProgressAdapter = OrderOnProgressAdapter { id: Int ->
            val bundle = Bundle()
            bundle.putInt("ORDER_ID", id)
            startActivity(intentFor<OrderStateActivity>().putExtras(bundle))
        }
        orderHasAcceptedAdapter = OrderHasAcceptedAdapter { id: Int ->
            val bundle = Bundle()
            bundle.putInt("ORDER_ID", id)
            bundle.putBoolean("IS_WAITING", true)
            startActivity(intentFor<CartConfirmPurchaseActivity>().putExtras(bundle))
        }

    }

    private fun setupToolbarConfig() {
        // The toolbar layout supplies its own title view and back icon. The back icon calls
        // super.onBackPressed directly.
        setSupportActionBar(toolbar.findViewById<Toolbar>(R.id.toolbar_back))
        toolbar.findViewById<TextView>(R.id.tv_name).text = getString(R.string.orders)
        toolbar.findViewById<ImageView>(R.id.iv_back).setOnClickListener { super.onBackPressed() }
    }

}
