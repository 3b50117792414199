/*
 * Shows reviews in a RecyclerView. Each row is inflated from recycle_rate, and the holder's bind
 * fills it with the reviewer's image, name, comment and creation time. The adapter holds the list:
 * swapData replaces it and addComment appends to it, and both then refresh every row.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ServiceProviderDetailsModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_rate.view.*

class ServiceProviderCommentAdapter : RecyclerView.Adapter<ServiceProviderCommentAdapter.ServiceProviderCommentHolder>() {
    private var data = mutableListOf<ServiceProviderDetailsModel.Data.Review>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceProviderCommentHolder {
        return ServiceProviderCommentHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycle_rate, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ServiceProviderCommentHolder, position: Int) {

        holder.bind(data[position])
    }

    fun swapData(data: MutableList<ServiceProviderDetailsModel.Data.Review>) {
        // The caller's list is kept as is rather than copied, so a later addComment appends into
        // that same list object.
        this.data = data
        notifyDataSetChanged()
    }

    fun addComment(comment:ServiceProviderDetailsModel.Data.Review){
        data.add(comment)
        notifyDataSetChanged()
    }

    class ServiceProviderCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ServiceProviderDetailsModel.Data.Review) {
            // Picasso loads the image into the row's view, which RecyclerView may later reuse for
            // another review.
            Picasso.get().load(item.image).into(itemView.iv_profile)
            itemView.tv_user_name.text = item.name
            itemView.tv_rat_content.text=item.comment
            itemView.tv_rate_time.text=item.created_at
            // The report icon is hidden on every row, whatever the review holds.
            itemView.iv_report.visibility=View.GONE

        }
    }
}
