/*
 * Shows finished client services as recycle_cart cards in a RecyclerView. swapData replaces the
 * whole list and refreshes every row. onCreateViewHolder inflates a card, and onBindViewHolder
 * hands the item at each position to OrderFinishedHolder.bind, which fills in the text, image and
 * price fields and hides the details button.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ClientServicesModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_cart.view.*

class ServiceFinishededAdapter() : RecyclerView.Adapter<ServiceFinishededAdapter.OrderFinishedHolder>() {

    // Starts empty, so getItemCount returns 0 and no row binds until swapData is called.
    private var data: List<ClientServicesModel.Data.Finished> = emptyList()
    /**
     * Swap data and notify data set changed
     */
    fun swapData(data: List<ClientServicesModel.Data.Finished>) {
        this.data = data
        // Computes no per-item diff, so every visible row is rebound.
        notifyDataSetChanged()
    }

    /**
     * Create the ui for recyclerView item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceFinishededAdapter.OrderFinishedHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return OrderFinishedHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycle_cart, parent, false))
    }
    /**
     * Get the count of list data
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Bind data to ui
     */
    override fun onBindViewHolder(holder: ServiceFinishededAdapter.OrderFinishedHolder, position: Int) {
        // position runs from 0 to data.size - 1, taken from getItemCount.
        holder.bind(data[position])
    }

    /**
     * Finished service view holder
     */
    class OrderFinishedHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bind data to ui
         */

        fun bind(item: ClientServicesModel.Data.Finished) {
            itemView.tv_shop_name.text = item.name
            // Picasso loads the image asynchronously into iv_profile.
            Picasso.get().load(item.image).into(itemView.iv_profile)
            itemView.tv_location.text= item.location
            // cost is turned into text and inserted into the R.string.price format.
            itemView.tv_price.text = itemView.context.getString(R.string.price,item.cost.toString())
            itemView.tv_time.text = item.created_at
            // Set to GONE on every bind, so recycled cards never show the details button.
            itemView.btn_details.visibility= View.GONE
        }
    }
}
