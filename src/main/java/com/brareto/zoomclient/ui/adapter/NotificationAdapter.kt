/*
 * Shows notification entries in a RecyclerView, one row per entry with its text. Tapping a row
 * passes the entry to the first constructor callback. Tapping the row's close icon passes the
 * entry and its position to the second. swapData replaces the whole list and redraws every row.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.NotificationModel
import kotlinx.android.synthetic.main.recycle_notify.view.*

class NotificationAdapter(private val listener:(data:NotificationModel.Data)->Unit,private val delNotify:(data:NotificationModel.Data,position:Int)->Unit):RecyclerView.Adapter<NotificationAdapter.NotificationHolder>() {
    // Public and mutable, so callers can reassign it directly, but only swapData also tells the
    // RecyclerView to refresh.
    var data = mutableListOf<NotificationModel.Data>()

    // Declared inner so bind can call the adapter's listener for row taps.
    inner class NotificationHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        fun bind(item:NotificationModel.Data,delNotify:(data:NotificationModel.Data,position:Int)->Unit,position: Int){
            // The entry's data must be non-null, or binding this row throws.
            itemView.tv_notify.text = item.data!!
            itemView.iv_close.setOnClickListener {
                // Passes the position captured when this row was bound, not one looked up at click
                // time.
                delNotify(item,position)
            }
            itemView.setOnClickListener {
                listener(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_notify,parent,false)
        return NotificationHolder(view)
    }

    override fun getItemCount(): Int = data.size

    override fun onBindViewHolder(holder: NotificationHolder, position: Int) {
        holder.bind(data[position],delNotify,position)
    }

    fun swapData(data:MutableList<NotificationModel.Data>){
        this.data = data
        notifyDataSetChanged()
    }

}
