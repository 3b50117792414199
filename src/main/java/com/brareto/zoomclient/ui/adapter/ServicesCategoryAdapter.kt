/*
 * Shows service categories as rows, each with a name and an image loaded by Picasso, and reports a
 * tapped row through the categoryListener given to the constructor. swapData replaces the whole
 * list and redraws every row. bind sets a new click listener each time a holder is rebound, so a
 * tap reports the category currently shown.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ServicesModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_cat.view.*

class ServicesCategoryAdapter(
        val categoryListener: (ServicesModel.Data.Category) -> Unit) :
        RecyclerView.Adapter<ServicesCategoryAdapter.FamilyCategoryHolder>() {

    // Starts empty, so getItemCount returns 0 until swapData is called.
    private var data: List<ServicesModel.Data.Category> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyCategoryHolder {
        return FamilyCategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycle_cat, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: FamilyCategoryHolder, position: Int) {
        holder.bind(data.get(position), categoryListener)
    }

    fun swapData(data: List<ServicesModel.Data.Category>) {
        this.data = data
        notifyDataSetChanged()
    }

    class FamilyCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: ServicesModel.Data.Category, categoryListener: (ServicesModel.Data.Category) -> Unit) {

            // Each category must have a non-null image, since the !! throws otherwise.
            Picasso.get().load(item.image!!).into(itemView.iv_cat)
            itemView.tv_cat.text = item.name
            itemView.setOnClickListener {
                categoryListener(item)
            }
        }
    }
}
