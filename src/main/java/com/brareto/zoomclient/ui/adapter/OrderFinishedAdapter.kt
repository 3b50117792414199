/*
 * Lists finished client orders in a RecyclerView using the recycle_cart row layout. Each row shows
 * shop name, Picasso-loaded image, location, formatted cost and creation time, and its details
 * button is hidden. Data enters only through swapData, which replaces the list and refreshes all
 * rows.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ClientOrdersModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_cart.view.*

class OrderFinishedAdapter: RecyclerView.Adapter<OrderFinishedAdapter.OrderFinishedHolder>() {

    // Starts empty, so getItemCount returns 0 until swapData supplies orders.
    private var data = listOf<ClientOrdersModel.Data.Finished>()

    // Nested rather than inner because bind needs nothing from the adapter instance.
    class OrderFinishedHolder(itemView:View):RecyclerView.ViewHolder(itemView) {
        fun bind(item:ClientOrdersModel.Data.Finished){
            itemView.tv_shop_name.text = item.name
            Picasso.get().load(item.image).into(itemView.iv_profile)
            itemView.tv_location.text = item.location


            // cost must be non-null; its string form fills the R.string.price format, so a null
            // cost throws here.
            itemView.tv_price.text = itemView.context.getString(R.string.price,item.cost!!.toString())
            itemView.tv_time.text = item.created_at
            // Set on every bind, so a recycled row never shows the details button in this list.
            itemView.btn_details.visibility = View.GONE

            itemView.setOnClickListener {

            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderFinishedHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_cart,parent,false)
        return OrderFinishedHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: OrderFinishedHolder, position: Int) {
        holder.bind(data[position])
    }

    // Stores the given list itself rather than copying it, then invalidates every row.
    fun swapData(data:List<ClientOrdersModel.Data.Finished>){
        this.data = data
        notifyDataSetChanged()
    }

}
