/*
 * Lists driver reviews, each row showing the reviewer's picture, name, comment text and creation
 * time. swapData replaces the whole list. addComment appends one review. Either change redraws
 * every row.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.DriverProfileModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_rate.view.*

class DriverCommentAdapter : RecyclerView.Adapter<DriverCommentAdapter.DriverCommentHolder>() {
    // Starts empty, so no rows show until swapData or addComment adds reviews.
    private var data: MutableList<DriverProfileModel.Data.Review> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DriverCommentHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_rate, parent, false)
        return DriverCommentHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: DriverCommentHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: MutableList<DriverProfileModel.Data.Review>) {
        this.data = data
        notifyDataSetChanged()
    }

    // Appends to whichever list swapData last stored, so the caller's list grows as well; the full
    // refresh redraws all rows, not only the new one.
    fun addComment(comment: DriverProfileModel.Data.Review) {
        data.add(comment)
        notifyDataSetChanged()
    }

    class DriverCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: DriverProfileModel.Data.Review) {
            Picasso.get().load(item.image).into(itemView.iv_profile)
            itemView.tv_user_name.text = item.name
            itemView.tv_rat_content.text = item.comment
            // created_at is shown exactly as received, with no date formatting.
            itemView.tv_rate_time.text = item.created_at
            // The report icon is always hidden for these reviews.
            itemView.iv_report.visibility = View.GONE
        }

    }
}
