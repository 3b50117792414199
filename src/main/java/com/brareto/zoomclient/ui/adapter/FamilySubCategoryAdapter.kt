/*
 * Shows the providers of a FamilySubCategoryModel in a RecyclerView, using
 * recycle_favorite_provider rows. swapData swaps in a new list and redraws every row, and
 * onBindViewHolder passes each provider, both callbacks and userId to bind. bind fills in the
 * image, name and location and picks a heart icon from is_favourite. On a heart tap, likeSubCat
 * decides the new state, which is saved back onto the provider.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.FamilySubCategoryModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_favorite_provider.view.*

import timber.log.Timber

class FamilySubCategoryAdapter(private val subcategoryListener: (FamilySubCategoryModel.Data.Provider) -> Unit, private val likeSubCat: (FamilySubCategoryModel.Data.Provider) -> Int, private val userId: Int) : RecyclerView.Adapter<FamilySubCategoryAdapter.FamilySubCategoryHolder>() {
    /**
     * Empty until swapData is called, so getItemCount returns 0 at first.
     */
    private var data = listOf<FamilySubCategoryModel.Data.Provider>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilySubCategoryHolder {
        val v: View = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.recycle_favorite_provider, parent, false)
        return FamilySubCategoryHolder(v)
    }

    override fun getItemCount(): Int {
        return data.size
    }


    override fun onBindViewHolder(holder: FamilySubCategoryHolder, position: Int) {
        holder.bind(data.get(position), subcategoryListener, likeSubCat, userId)
    }

    fun swapData(data: List<FamilySubCategoryModel.Data.Provider>){
        this.data = data
        // Redraws all rows; the list reference is kept as is rather than having its contents
        // copied.
        notifyDataSetChanged()
    }
    class FamilySubCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        fun bind(item: FamilySubCategoryModel.Data.Provider, subcategoryListener: (FamilySubCategoryModel.Data.Provider) -> Unit, likeSubCat: (FamilySubCategoryModel.Data.Provider) -> Int, userId: Int) = with(itemView){
            // A userId of 0 hides the heart, and nothing here makes it visible again.
            if(userId==0)iv_like.visibility = View.GONE
            // image is required: if it is null, the !! throws before any text is set.
            Picasso.get().load(
                item.image!!).into(itemView.iv_shop)
            itemView.tv_shop_name.text = item.name
            itemView.tv_adrs.text = item.location

            // Any non-zero is_favourite counts as liked, so a value of 2 also shows the red heart.
            if (item.is_favourite != 0)
                Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
            else
                Picasso.get().load(R.drawable.likee).into(itemView.iv_like)

            itemView.iv_like.setOnClickListener {
                // Logs the flag as it stands before the tap is handled; a null flag throws here,
                // so likeSubCat is never reached.
                Timber.wtf("${item.is_favourite!!}")
                // A return of 1 means liked; anything else, such as 0 or -1, clears the like. The
                // stored flag keeps later binds of this provider in step.
                if(likeSubCat(item)==1){
                    Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
                    item.is_favourite = 1
                }
                else {
                    Picasso.get().load(R.drawable.likee).into(itemView.iv_like)
                    item.is_favourite = 0
                }
            }

            // A tap anywhere else on the row hands the provider to subcategoryListener.
            itemView.setOnClickListener {
                subcategoryListener(item)
            }
        }

    }
}
