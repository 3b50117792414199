/*
 * Shows the ads of a FamilyCatDetail in a RecyclerView, one recycle_favorite_product row each.
 * swapData replaces the whole list and redraws every row. onBindViewHolder passes each ad, both
 * callbacks and userId to the holder's bind, which fills the row and wires its taps. The like
 * state is written back onto the ad itself, so a later bind of the same ad shows the icon from the
 * last tap.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.FamilyCatDetail
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_favorite_product.view.*

class FamCatDetailAdapter(private val productListener: (FamilyCatDetail.Data.Ad)->Unit, private val likeProduct: (FamilyCatDetail.Data.Ad)->Int, private val userId: Int) : RecyclerView.Adapter<FamCatDetailAdapter.FamCatDetailHolder>() {
    // Starts empty, so getItemCount is 0 and nothing is drawn until swapData is called.
    private var data = listOf<FamilyCatDetail.Data.Ad>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamCatDetailHolder {
        val v: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.recycle_favorite_product, parent, false)
        return FamCatDetailHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: FamCatDetailHolder, position: Int) {
        holder.bind(data.get(position), productListener, likeProduct, userId)
    }

    fun swapData(data: List<FamilyCatDetail.Data.Ad>){
        this.data = data
        // Redraws every row because no per-item difference is worked out; the adapter keeps the
        // caller's list reference rather than copying its contents.
        notifyDataSetChanged()
    }
    class FamCatDetailHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bind(item: FamilyCatDetail.Data.Ad, productListener: (FamilyCatDetail.Data.Ad) -> Unit, likeProduct: (FamilyCatDetail.Data.Ad) -> Int, userId: Int) = with(itemView){

            // A userId of 0 hides the like icon, and nothing in bind makes it visible again.
            if(userId==0)iv_like.visibility = View.GONE
            // Only an is_favourite of exactly 1 shows the red heart; any other value, such as 2,
            // shows the plain one.
            if (item.is_favourite == 1)
                Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
            else
                Picasso.get().load(R.drawable.likee).into(itemView.iv_like)

            itemView.iv_like.setOnClickListener {
                // likeProduct decides the new state: a return of 1 marks the ad as a favourite,
                // and any other number clears it. The flag is stored on the ad so that a rebind
                // shows the same icon.
                if(likeProduct(item)==1){
                    Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
                    item.is_favourite = 1
                }
                else {
                    Picasso.get().load(R.drawable.likee).into(itemView.iv_like)
                    item.is_favourite = 0
                }
            }
            // Both branches set the visibility because a recycled row may still show the badge
            // from the previous ad.
            if (item.new == 1){
                itemView.tv_new.visibility = View.VISIBLE
            }else {
                itemView.tv_new.visibility = View.GONE
            }

            // image and cost must not be null, because the !! throws during binding if either is
            // null.
            Picasso.get().load(item.image!!).into(itemView.iv_product)
            itemView.tv_prod_name.text = item.name
            itemView.tv_prod_salary.text = context.getString(R.string.price, item.cost!!.toString())

            // A tap anywhere on the row hands the ad to productListener.
            itemView.setOnClickListener {
                productListener(item)
            }
        }

    }
}
