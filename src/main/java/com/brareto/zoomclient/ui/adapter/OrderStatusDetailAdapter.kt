/*
 * Lists the ads of an order state as rows showing image, name, ordered amount, unit cost and total
 * cost. It reuses the recycle_order_detail layout and hides that layout's quantity buttons,
 * quantity label, delete icon and view2, so every row is display-only. A new list arrives through
 * swapData, which swaps the backing list and triggers a full redraw.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.OrderStateModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_order_detail.view.*

class OrderStatusDetailAdapter : RecyclerView.Adapter<OrderStatusDetailAdapter.CartDetailHolder>() {

    // Empty until swapData runs, so getItemCount returns 0 and nothing is bound.
    private var data = listOf<OrderStateModel.Data.Info.Ad>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartDetailHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_order_detail, parent, false)
        return CartDetailHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CartDetailHolder, position: Int) {
        holder.bind(data[position])
    }

    // Stores the given list as is, and notifyDataSetChanged rebinds all visible rows.
    fun swapData(data: List<OrderStateModel.Data.Info.Ad>) {
        this.data = data
        notifyDataSetChanged()
    }

    class CartDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Visibility is set again on each bind, so a recycled view always comes back with the
         * editing controls hidden.
         */
        fun bind(item: OrderStateModel.Data.Info.Ad) {
            Picasso.get().load(item.image).into(itemView.iv_product)
            itemView.view2.visibility = View.GONE
            itemView.iv_inc_qty.visibility = View.GONE
            itemView.iv_dec_qty.visibility = View.GONE
            itemView.tv_qty.visibility = View.GONE
            itemView.iv_delete.visibility  = View.GONE
            // The amount is shown as its plain toString form, for example 3 becomes "3".
            itemView.tv_org_qty.text = item.amount.toString()
            itemView.tv_product_name.text = item.name
            // Both cost fields go through the same R.string.price format, with the value's string
            // form as its argument.
            itemView.tv_prod_salary.text = itemView.context.getString(R.string.price, item.cost.toString())
            itemView.tv_total_salary.text = itemView.context.getString(R.string.price, item.total_cost.toString())
            // An empty listener replaces any earlier one, so tapping a row does nothing.
            itemView.setOnClickListener {}
        }
    }
}
