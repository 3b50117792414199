/*
 * Shows the items of an order as read-only rows when a cart purchase is being confirmed. The
 * adapter reuses the recycle_order_detail row layout. On each bind it hides view2, the quantity
 * buttons, the quantity field and the delete icon, leaving the product image, name, ordered
 * amount, unit price and total. swapData replaces the whole list and redraws every row.
 */
package com.brareto.zoomclient.ui.adapter

import android.view.View
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.OrderDetailModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_order_detail.view.*

class CartConfirmPurchaseAdapter : RecyclerView.Adapter<CartConfirmPurchaseAdapter.CartDetailHolder>() {
    private var data: List<OrderDetailModel.Data.Ad> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartDetailHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_order_detail, parent, false)
        return CartDetailHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CartDetailHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: List<OrderDetailModel.Data.Ad>) {
        this.data = data
        notifyDataSetChanged()
    }

    class CartDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: OrderDetailModel.Data.Ad) = with(itemView) {
            Picasso.get().load(item.image).into(iv_product)
            // GONE removes these views from the layout so they take no space, and setting it on
            // every bind keeps the rows consistent.
            view2.visibility = View.GONE
            iv_inc_qty.visibility = View.GONE
            iv_dec_qty.visibility = View.GONE
            tv_qty.visibility = View.GONE
            iv_delete.visibility = View.GONE
            // amount, cost and total_cost are forced non-null with !!, so a null in any of them
            // throws when the row is bound.
            tv_org_qty.text = item.amount!!.toString()
            tv_product_name.text = item.name
            tv_prod_salary.text = itemView.context.getString(R.string.price, item.cost!!.toString())
            tv_total_salary.text = itemView.context.getString(R.string.price, item.total_cost!!.toString())
            // An empty listener makes the row clickable while tapping it does nothing.
            setOnClickListener {  }
        }

    }

}
