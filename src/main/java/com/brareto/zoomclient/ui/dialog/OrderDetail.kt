/*
 * Shows an order's details in a dialog: a two-column grid of the order's ads, plus price,
 * delivery, service and total text. The data comes from an OrderStateModel.Data passed in the
 * arguments under "DETAILS". onViewCreated calls initComponent, which reads the model, creates the
 * adapter and attaches it to the RecyclerView, and then calls fetchData. The adapter must exist
 * before fetchData swaps data into it. Tapping the location view opens LocationActivity with the
 * receiving location's coordinates.
 */
package com.brareto.zoomclient.ui.dialog

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.data.model.OrderStateModel
import com.brareto.zoomclient.ui.activity.LocationActivity
import com.brareto.zoomclient.ui.adapter.OrderStatusDetailAdapter
import kotlinx.android.synthetic.main.dialog_order_detail.*
import org.jetbrains.anko.intentFor

class OrderDetail : BaseDialogFragment() {

    private var model: OrderStateModel.Data? = null
    /**
     * Assigned in initComponent before fetchData uses it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderStatusDetailAdapter: OrderStatusDetailAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_order_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initComponent()
    }

    @SuppressLint("SetTextI18n")
    private fun fetchData() {
        orderStatusDetailAdapter.swapData(model!!.info.ads)
        tv_price.text = getString(R.string.price, model!!.info.cost.toString())
        // Uses the same price format string as cost and total, but passes delivery as it is,
        // without toString.
        tv_arrive.text = getString(R.string.price, model!!.info.delivery)
        // The service value is shown raw with a percent sign, so 10 becomes "10 %".
        tv_services.text = "${model!!.info.service} %"
        tv_total.text = getString(R.string.price, model!!.info.total_cost.toString())
        tv_delivery_location.setOnClickListener {
            val intent = activity!!.intentFor<LocationActivity>()
            val bundle = Bundle()
            bundle.putString("TITLE", getString(R.string.rcv_loc))
            bundle.putDouble("LAT", model!!.info.lat.toDouble())
            bundle.putDouble("LNG", model!!.info.lng.toDouble())
            startActivity(intent.putExtras(bundle))
        }
    }

    private fun initComponent() {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (arguments != null) {
            model = this.arguments!!.getParcelable("DETAILS")
        }

        orderStatusDetailAdapter = OrderStatusDetailAdapter()
        // Two columns, so four ads fill two rows.
        rv_cart_detail.layoutManager = GridLayoutManager(activity!!, 2)
        rv_cart_detail.adapter = orderStatusDetailAdapter

        fetchData()


    }

}
