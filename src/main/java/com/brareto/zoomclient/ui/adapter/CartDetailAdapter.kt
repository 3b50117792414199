/*
 * Shows cart items as rows with picture, name, unit price, line total and quantity, and lets the
 * user change the quantity or delete a row. Quantity edits change the item objects in place and
 * are passed out through the two constructor callbacks. Each callback gets the row position
 * captured when the row was bound. Nothing appears until swapData supplies a list.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.CartDetailModel
import com.brareto.zoomclient.data.model.UpdateOrderModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_order_detail.view.*

class CartDetailAdapter(
    val orderModel: (UpdateOrderModel, Int) -> Unit,
    var removeOrder: (CartDetailModel.Data.Ad, Int) -> Unit
) : RecyclerView.Adapter<CartDetailAdapter.CartDetailHolder>() {

    // Starts empty, so getItemCount returns zero until swapData is called.
    var data: MutableList<CartDetailModel.Data.Ad> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CartDetailHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_order_detail, parent, false)
        return CartDetailHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: CartDetailHolder, position: Int) {
        holder.bind(data[position], orderModel, position, removeOrder)
    }

    // Keeps the caller's list itself and redraws every row; rows are rebuilt from the items, so
    // quantity edits already made survive the redraw.
    fun swapData(data: MutableList<CartDetailModel.Data.Ad>) {
        this.data = data
        notifyDataSetChanged()
    }

    class CartDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Listeners close over this item and the bound position; cost, total_cost and amount must
         * be non-null, or the !! calls throw.
         */
        fun bind(
            item: CartDetailModel.Data.Ad,
            orderModel: (UpdateOrderModel, Int) -> Unit,
            position: Int,
            removeOrder: (CartDetailModel.Data.Ad, Int) -> Unit
        ) {
            Picasso.get().load(item.image).into(itemView.iv_product)
            // The original-quantity label is always hidden in this row.
            itemView.tv_org_qty.visibility = View.GONE
            itemView.tv_product_name.text = item.name
            itemView.tv_prod_salary.text = itemView.context.getString(R.string.price, item.cost!!.toString())
            itemView.tv_total_salary.text = itemView.context.getString(R.string.price, item.total_cost!!.toString())
            itemView.tv_qty.text = item.amount!!.toString()
            itemView.iv_inc_qty.setOnClickListener {
                item.amount = item.amount!! + 1
                itemView.tv_qty.text = item.amount!!.toString()
                // Recomputes the line total from unit price and new amount, e.g. cost 5 with
                // amount going from 2 to 3 gives total 15, then reports the item id and new
                // amount.
                item.total_cost = item.cost!! * item.amount!!
                itemView.tv_total_salary.text =
                    itemView.context.getString(R.string.price, item.total_cost!!.toString())
                orderModel(UpdateOrderModel(item.id, item.amount), position)
            }
            itemView.iv_dec_qty.setOnClickListener {
                // quantity never goes below one
                if (item.amount!! > 1) {
                    item.amount = item.amount!! - 1
                    itemView.tv_qty.text = item.amount!!.toString()
                    // Here the total drops by one unit price instead of being recomputed, e.g.
                    // total 15 and cost 5 with amount going from 3 to 2 gives 10; this equals cost
                    // times amount only if total_cost already did.
                    item.total_cost = item.total_cost!! - item.cost!!
                    itemView.tv_total_salary.text =
                        itemView.context.getString(R.string.price, item.total_cost!!.toString())

                    orderModel(UpdateOrderModel(item.id, item.amount), position)
                }
            }


            // Taking the row out is left to the removeOrder callback; the adapter's list is not
            // changed here.
            itemView.iv_delete.setOnClickListener {
                removeOrder(item, position)
            }

        }

    }
}
