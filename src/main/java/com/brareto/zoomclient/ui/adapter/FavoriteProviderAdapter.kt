/*
 * Shows favorited providers as rows with an image, a red like icon, the provider name and its
 * location. The caller builds it with a click callback and a remove callback and fills it through
 * swapData, and onBindViewHolder hands each holder its item, both callbacks and the row position.
 * A tap on the like icon sends the item and position to removeFav, and a tap elsewhere on the row
 * sends the item to favClick.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.AllFavoriteModel
import com.squareup.picasso.Picasso

class FavoriteProviderAdapter(
    private val favClick: (AllFavoriteModel.Data.Provider) -> Unit,
    private val removeFav: (AllFavoriteModel.Data.Provider, Int) -> Unit
):RecyclerView.Adapter<FavoriteProviderAdapter.FavoriteProviderHolder>()
{

    /**
     * Points at the list last given to swapData itself, not a copy of it.
     */
    var data:MutableList<AllFavoriteModel.Data.Provider> = ArrayList()

    class FavoriteProviderHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bind(
            item: AllFavoriteModel.Data.Provider,
            favClick: (AllFavoriteModel.Data.Provider) -> Unit,
            removeFav: (AllFavoriteModel.Data.Provider, Int) -> Unit,
            position: Int
        ) {
            Picasso.get().load(item.image)
                .into(itemView.findViewById<ImageView>(R.id.iv_shop))
            Picasso.get().load(R.drawable.likered)
                .into(itemView.findViewById<ImageView>(R.id.iv_like))
            // name and location must be non-null here, because the !! operator throws a
            // NullPointerException during binding if either is null.
            itemView.findViewById<TextView>(R.id.tv_shop_name).text = item.name!!
            itemView.findViewById<TextView>(R.id.tv_adrs).text = item.location!!

            // The remove callback is only told the item and position, and data is not changed by
            // this adapter.
            itemView.findViewById<ImageView>(R.id.iv_like).setOnClickListener {
                removeFav(item, position)
            }
            itemView.setOnClickListener {
                favClick(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            FavoriteProviderAdapter.FavoriteProviderHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_favorite_provider, parent,false)
        return FavoriteProviderHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: FavoriteProviderAdapter.FavoriteProviderHolder, position: Int
    ) {
        holder.bind(data[position], favClick, removeFav, position)
    }
    fun swapData(data: MutableList<AllFavoriteModel.Data.Provider>)
    {
        this.data = data
        notifyDataSetChanged()
    }

}
