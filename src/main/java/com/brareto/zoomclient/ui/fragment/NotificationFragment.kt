/*
 * Shows the signed-in user's notifications in a list and lets the user open or delete each one.
 * onViewCreated builds a loading dialog, the RecyclerView and its adapter, then calls fetchData.
 * Each network request is added to compositeDisposable, runs on the io scheduler and delivers its
 * result on the main thread. Tapping an item opens one of two activities, chosen by its status.
 * When the list is empty, either on load or after the last delete, the list is hidden and a
 * no-notification text is shown instead.
 */
package com.brareto.zoomclient.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.data.model.NotificationModel
import com.brareto.zoomclient.ui.activity.OrderStateActivity
import com.brareto.zoomclient.ui.activity.PriceOfferActivity
import com.brareto.zoomclient.ui.adapter.NotificationAdapter
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.intentFor
import timber.log.Timber

class NotificationFragment : BasicFragment() {
    private lateinit var notificationAdapter: NotificationAdapter
    /**
     * Collects the subscriptions from fetchData and deleteNotify so that onDestroy can cancel them
     * together.
     */
    private val compositeDisposable = CompositeDisposable()
    private lateinit var alertDialog: AlertDialog
    companion object {
        /**
         * Takes no arguments, so nothing is put in the fragment's arguments bundle.
         */
        fun newInstance(): NotificationFragment {
            return NotificationFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be built before fetchData runs, because fetchData shows this dialog as soon as it
        // subscribes.
        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()
        this.view!!.findViewById<RecyclerView>(R.id.rv_notification).layoutManager = LinearLayoutManager(activity!!)
        // The first lambda handles a tap on an item. The second receives the tapped item and its
        // position and deletes it.
        notificationAdapter = NotificationAdapter({
            // Status 5 or 11 opens PriceOfferActivity, and 3 or 15 opens OrderStateActivity. Any
            // other status does nothing. Both routes pass the order id under ORDER_ID and the
            // status under PROV_TYPE.
            when (it.status_id) {
                5, 11 -> {
                    val bundle = Bundle()
                    bundle.putInt("ORDER_ID", it.order_id)
                    bundle.putInt("PROV_TYPE", it.status_id)
                    startActivity(activity!!.intentFor<PriceOfferActivity>().putExtras(bundle))
                }
                3, 15 -> {
                    val bundle = Bundle()
                    bundle.putInt("ORDER_ID", it.order_id)
                    bundle.putInt("PROV_TYPE", it.status_id)
                    startActivity(activity!!.intentFor<OrderStateActivity>().putExtras(bundle))
                }
            }
        }, { data, position ->
            deleteNotify(data.id, position)
        })
        this.view!!.findViewById<RecyclerView>(R.id.rv_notification).adapter = notificationAdapter

        fetchData()
    }

    /**
     * The position is passed in but not used; the item is found and removed by its id.
     */
    private fun deleteNotify(id: Int, position: Int) {
        compositeDisposable.add(
                repository.api.removeNotification(repository.globalPreference.user.data!!.id, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            // Only the value "1" counts as success. Any other value leaves the
                            // list unchanged.
                            if (it.value == "1") {
                                // removeAll drops every entry with this id, so duplicate ids all
                                // go at once.
                                notificationAdapter.data.removeAll { n -> n.id == id }
                                notificationAdapter.notifyDataSetChanged()
                                if (notificationAdapter.data.isEmpty()) {
                                    this.view!!.findViewById<RecyclerView>(R.id.rv_notification).visibility = View.GONE
                                    this.view!!.findViewById<TextView>(R.id.tv_no_notification).visibility = View.VISIBLE
                                }
                            }
                        }, {
                            // A failed delete is only logged. The item stays in the list.
                            Timber.wtf(it)
                        })
        )
    }

    /**
     * The dialog opens on subscribe, and doFinally closes it after success, error or disposal.
     */
    private fun fetchData() {
        compositeDisposable.add(
                repository.api.notification(repository.globalPreference.user.data!!.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe { alertDialog.show() }
                        .doFinally { alertDialog.dismiss() }
                        .subscribe({
                            if (it.value == "1") {
                                // When value is "1", data is asserted to be non-null.
                                if (it.data!!.isEmpty()) {
                                    view!!.findViewById<RecyclerView>(R.id.rv_notification).visibility = View.GONE
                                    view!!.findViewById<TextView>(R.id.tv_no_notification).visibility = View.VISIBLE
                                } else {
                                    // The cast turns the response list into the MutableList that
                                    // swapData is given.
                                    notificationAdapter.swapData(it.data as MutableList<NotificationModel.Data>)
                                }
                            }

                        }, {
                            Timber.wtf(it)
                            // On a failed load, an error toast asks the user to check their
                            // connection.
                            Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                        })
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any request still running, so no callback touches the views after the fragment
        // is destroyed.
        compositeDisposable.dispose()
    }
}
