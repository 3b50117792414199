/*
 * Shows favorited ads as rows with the ad image, a red like icon, the name and a formatted price.
 * The caller supplies two callbacks and fills the list through swapData, and onBindViewHolder
 * passes each holder its item, both callbacks and its position. A tap on the like icon sends the
 * item and position to removeFav, and a tap anywhere else on the row sends the item to favClick.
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

class FavoriteProductAdapter(
    private val favClick: (AllFavoriteModel.Data.Ad) -> Unit,
    private val removeFav: (AllFavoriteModel.Data.Ad, Int) -> Unit
):RecyclerView.Adapter<FavoriteProductAdapter.FavoriteProductHolder>()
{

    /**
     * Holds the very list last passed to swapData, not a copy, and both the item count and binding
     * read from it.
     */
    var data:MutableList<AllFavoriteModel.Data.Ad> = ArrayList()

    class FavoriteProductHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bind(
            item: AllFavoriteModel.Data.Ad,
            favClick: (AllFavoriteModel.Data.Ad) -> Unit,
            removeFav: (AllFavoriteModel.Data.Ad, Int) -> Unit,
            position: Int
        ) {
            // The tv_new label from the row layout is hidden on every bind of a favorite row.
            itemView.findViewById<TextView>(R.id.tv_new).visibility = View.GONE
            Picasso.get().load(item.image)
                .into(itemView.findViewById<ImageView>(R.id.iv_product))
            Picasso.get().load(R.drawable.likered)
                .into(itemView.findViewById<ImageView>(R.id.iv_like))
            itemView.findViewById<TextView>(R.id.tv_prod_name).text = item.name

            // cost is turned into text with toString and used as the argument of the price string
            // resource.
            itemView.findViewById<TextView>(R.id.tv_prod_salary).text =
                itemView.context.getString(R.string.price,item.cost.toString())

            // removeFav only learns which item and bind-time position were tapped, and this
            // adapter leaves data unchanged.
            itemView.findViewById<ImageView>(R.id.iv_like).setOnClickListener {
                removeFav(item, position)
            }
            itemView.setOnClickListener {
                favClick(item)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            FavoriteProductAdapter.FavoriteProductHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_favorite_product, parent,false)
        return FavoriteProductHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(
        holder: FavoriteProductAdapter.FavoriteProductHolder, position: Int
    ) {
        holder.bind(data[position], favClick, removeFav, position)
    }

    fun swapData(data: MutableList<AllFavoriteModel.Data.Ad>)
    {
        this.data = data
        notifyDataSetChanged()
    }
}
