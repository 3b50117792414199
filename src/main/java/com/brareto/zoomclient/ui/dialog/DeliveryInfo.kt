/*
 * Shows a delivery person's name and phone in a dialog with a transparent background. The data
 * comes from an OrderStateModel.Data passed in the fragment arguments under "DELLER".
 * onViewCreated must read that argument in initComponent before bindDataYoUi fills the views.
 * Tapping the location view opens LocationActivity with a title and the delivery's coordinates.
 */
package com.brareto.zoomclient.ui.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.data.model.OrderStateModel
import com.brareto.zoomclient.ui.activity.LocationActivity
import kotlinx.android.synthetic.main.dialog_delivery_info.*
import org.jetbrains.anko.intentFor

class DeliveryInfo : BaseDialogFragment() {


    private var model: OrderStateModel.Data? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_delivery_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initComponent()
        bindDataYoUi()

    }

    private fun bindDataYoUi() {
        // Requires model and its delivery to be non-null, for example when the dialog is shown
        // without arguments; each !! throws otherwise.
        tv_delivery_name.text = model!!.delivery!!.name
        tv_delivery_phone.text = model!!.delivery!!.phone

        tv_delivery_location.setOnClickListener {
            val intent = activity!!.intentFor<LocationActivity>()
            val bundle = Bundle()
            bundle.putString("TITLE", getString(R.string.delivery_location))
            // lat and lng are read and converted to Double only when the view is tapped, so a
            // missing value fails then, not at bind time.
            bundle.putDouble("LAT", model!!.delivery!!.lat!!.toDouble())
            bundle.putDouble("LNG", model!!.delivery!!.lng!!.toDouble())
            startActivity(intent.putExtras(bundle))
        }
    }

    private fun initComponent() {
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (arguments != null) {
            model = this.arguments!!.getParcelable("DELLER")

        }
    }
}
