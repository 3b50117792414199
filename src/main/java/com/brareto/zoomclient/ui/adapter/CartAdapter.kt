/*
 * Lists cart orders in a RecyclerView, with a details button on each row that passes its order
 * back to the cartClick function given at construction. swapData replaces the whole list and
 * redraws every row. onBindViewHolder hands the holder both the order at that position and the
 * callback, so the holder keeps no reference to the adapter.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.CartModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_cart.view.*

class CartAdapter(private val cartClick: (CartModel.Data.Order) -> Unit) : RecyclerView.Adapter<CartAdapter.CartHolder>() {
    private var data: List<CartModel.Data.Order> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_cart, parent, false)
        return CartHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CartHolder, position: Int) {
        holder.bind(data[position], cartClick)
    }

    fun swapData(data: List<CartModel.Data.Order>) {
        this.data = data
        notifyDataSetChanged()
    }

    class CartHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: CartModel.Data.Order, cartClick: (CartModel.Data.Order) -> Unit) = with(itemView) {
            Picasso.get().load(item.image).into(iv_profile)
            tv_shop_name.text = item.name
            tv_location.text =  item.location
            // The cost is converted to a string and put into the R.string.price format, so how the
            // price looks depends on that resource.
            tv_price.text = itemView.context.getString(R.string.price, item.cost.toString())
            tv_time.text = item.created_at
            // A new listener is set on every bind, so a recycled row reports the order it now
            // shows rather than the one it showed earlier.
            btn_details.setOnClickListener { cartClick(item) }
        }

    }
}
