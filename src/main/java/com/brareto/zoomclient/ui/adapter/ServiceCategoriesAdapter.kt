/*
 * Shows service entries as rows of the recycle_favorite_provider layout, each with a picture,
 * name, location and a like icon. swapData replaces the whole list, and onBindViewHolder hands
 * each item to FamilySubCategoryHolder.bind along with the adapter's two callbacks and userId.
 * Tapping a row passes the item to subcategoryListener. Tapping the like icon calls likeSubCat,
 * and the Int it returns decides the new icon and the item's is_favourite value.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.ServiceCategoriesModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_favorite_provider.view.*

import timber.log.Timber

/**
 * likeSubCat returns a status Int that bind uses to pick the like icon. A userId of 0 hides that
 * icon.
 */
class ServiceCategoriesAdapter(private val subcategoryListener: (ServiceCategoriesModel.Data.Service) -> Unit,private val likeSubCat: (ServiceCategoriesModel.Data.Service) -> Int,private val userId:Int) : RecyclerView.Adapter<ServiceCategoriesAdapter.FamilySubCategoryHolder>() {

    /**
     * Starts empty, so getItemCount is 0 until swapData is first called.
     */
    private var data: List<ServiceCategoriesModel.Data.Service> = emptyList()
    /**
     * Swap data and notify data set changed
     */
    fun swapData(data: List<ServiceCategoriesModel.Data.Service>) {
        this.data = data
        // Redraws every row, since there is no diff between the old and new lists.
        notifyDataSetChanged()
    }

    /**
     * Create the ui for recyclerView item
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ServiceCategoriesAdapter.FamilySubCategoryHolder {
        return FamilySubCategoryHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycle_favorite_provider, parent, false))
    }
    /**
     * Get the count of list data
     */
    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Bind data to ui
     */
    override fun onBindViewHolder(holder: ServiceCategoriesAdapter.FamilySubCategoryHolder, position: Int) {
        holder.bind(data[position],subcategoryListener,likeSubCat,userId)
    }

    /**
     * Families Sub Cat view holder
     */
    class FamilySubCategoryHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Bind data to ui
         */

        fun bind(item: ServiceCategoriesModel.Data.Service, subcategoryListener: (ServiceCategoriesModel.Data.Service) -> Unit, likeSubCat: (ServiceCategoriesModel.Data.Service) -> Int,userId:Int) {
            // A userId of 0 hides the like icon, so no like click can happen on that row.
            if (userId == 0){
                itemView.iv_like.visibility= View.GONE
            }
            // image must be non-null, because the !! throws a NullPointerException before the row
            // is filled.
            Picasso.get().load(item.image!!).into(itemView.iv_shop)
            itemView.tv_shop_name.text = item.name
            itemView.tv_adrs.text = item.location
            // Only 0 shows the likee icon. Any other value, such as 1 or 2, shows likered.
            if (item.is_favourite==0){
                Picasso.get().load(R.drawable.likee).into(itemView.iv_like)
            }else{
                Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
            }

            itemView.iv_like.setOnClickListener {
                Timber.wtf(item.is_favourite!!.toString())
                // The icon follows the returned status, not the old is_favourite. For example, 1
                // gives likered and sets is_favourite to 1, while 0 or any other value gives likee
                // and 0. The item is the same object held in data, so later rebinds show the
                // updated state.
                val status = likeSubCat(item)
                if (status== 1){
                    Picasso.get().load(R.drawable.likered).into(itemView.iv_like)
                    item.is_favourite=1
                }else {
                    Picasso.get().load(R.drawable.likee).into(itemView.iv_like)
                    item.is_favourite=0
                }
                }
            itemView.setOnClickListener {
                subcategoryListener(item)

            }

        }
    }
}
