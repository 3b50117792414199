/*
 * Shows a list of ad images in a RecyclerView, one image per row, loaded through Picasso. Callers
 * push a new list through swapData, which replaces the backing list that getItemCount and
 * onBindViewHolder read by position.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ClientServiceInfoModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_image.view.*

class OrderServiceInfoAdapter :
    RecyclerView.Adapter<OrderServiceInfoAdapter.OrderInfoHolder>() {

    // Starts empty, so the list shows no rows until swapData is first called.
    private var data = listOf<ClientServiceInfoModel.Data.Ad>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderInfoHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_image, parent, false)
        return OrderInfoHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: OrderInfoHolder, position: Int) {
        holder.bind(data[position])
    }

    // Keeps the caller's list reference and redraws every row, since no per-item change set is
    // computed.
    fun swapData(data: List<ClientServiceInfoModel.Data.Ad>) {
        this.data = data
        notifyDataSetChanged()
    }

    class OrderInfoHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ClientServiceInfoModel.Data.Ad) {
            // The shared row layout carries a close icon, which is hidden here so each row shows
            // only the image.
            itemView.iv_close.visibility = View.GONE
            // The placeholder drawable stays in place until Picasso finishes loading the image.
            Picasso.get().load(item.image).placeholder(R.drawable.placeholder1).into(itemView.iv_order)
        }
    }

}
