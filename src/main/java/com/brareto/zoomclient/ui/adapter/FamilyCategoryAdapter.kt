/*
 * Shows family categories in a RecyclerView, each row an image loaded with Picasso plus the
 * category name; swapData replaces the whole list, and tapping a row passes its category to the
 * constructor's listener.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.FamilyCategoryModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_cat.view.*

class FamilyCategoryAdapter(val categoryListener: (FamilyCategoryModel.Data.Category)->Unit) : RecyclerView.Adapter<FamilyCategoryAdapter.FamilyCategoryHolder>() {
    // Starts empty, so no rows show until swapData is called.
    private var data = listOf<FamilyCategoryModel.Data.Category>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyCategoryHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val v: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.recycle_cat, parent, false)
        return FamilyCategoryHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: FamilyCategoryHolder, position: Int) {
        holder.bind(data.get(position), categoryListener)
    }

    fun swapData(data: List<FamilyCategoryModel.Data.Category>){
        this.data = data
        // Redraws every row, since no per-item change is computed.
        notifyDataSetChanged()
    }
    class FamilyCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bind(item: FamilyCategoryModel.Data.Category, categoryListener: (FamilyCategoryModel.Data.Category) -> Unit) = with(itemView){
            // image must be non-null here, as the !! throws otherwise.
            Picasso.get().load(
                item.image!!).into(itemView.iv_cat)
            itemView.tv_cat.text = item.name
            // Each bind sets a new listener, so a recycled row reports the item it now shows.
            itemView.setOnClickListener {
                categoryListener(item)
            }
        }

    }
}
