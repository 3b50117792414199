/*
 * Shows search results as provider rows with image, name and location, with the like icon hidden.
 * Tapping a row passes that row's provider to the searchClick callback given to the constructor.
 * swapData replaces the provider list and redraws all rows.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.SearchModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_favorite_provider.view.*

class SearchAdapter(val searchClick: (SearchModel.Data.Provider) -> Unit) : RecyclerView.Adapter<SearchAdapter.SearchHolder>() {

    // Empty until swapData is called, so the results list starts with no rows.
    private var data = listOf<SearchModel.Data.Provider>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_favorite_provider, parent, false)
        return SearchHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: SearchHolder, position: Int) {
        // The callback is handed over on each bind, so the nested holder class needs no reference
        // to the adapter.
        holder.bind(data[position], searchClick)
    }

    // Replaces the whole result set and redraws every row, whatever the size of the change.
    fun swapData(data: List<SearchModel.Data.Provider>) {
        this.data = data
        notifyDataSetChanged()
    }

    class SearchHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: SearchModel.Data.Provider, searchClick: (SearchModel.Data.Provider) -> Unit) {
            Picasso.get().load(item.image).into(itemView.iv_shop)
            itemView.tv_shop_name.text = item.name
            itemView.tv_adrs.text = item.location
            // The favorites row layout is reused here, and its like icon is hidden in search
            // results.
            itemView.iv_like.visibility = View.GONE
            // The listener captures this bind's item. A rebind replaces it, so a recycled row
            // always reports the provider it currently shows.
            itemView.setOnClickListener { searchClick(item) }
        }
    }
}
