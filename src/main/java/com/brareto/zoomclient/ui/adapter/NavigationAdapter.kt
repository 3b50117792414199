/*
 * Shows the navigation drawer menu, one row per entry with its title and image, and turns a row
 * tap into a call on NavigationItemListener. Rows come from swapData, and onBindViewHolder binds
 * each row and sets a click listener that passes its position to bindCallbackToItems. That method
 * chooses the listener call by position alone, so the list handed to swapData must follow the same
 * order as the when branches.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.brareto.osarelkheer.Models.NavigatiomMenuModel
import com.brareto.zoomclient.R
import com.brareto.zoomclient.callback.navigation.NavigationItemListener
import com.squareup.picasso.Picasso

class NavigationAdapter(val navigationItemListener: NavigationItemListener):
    RecyclerView.Adapter<NavigationAdapter.ViewHolder>() {

    private var data : MutableList<NavigatiomMenuModel> = ArrayList()
    class ViewHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bind(item: NavigatiomMenuModel)
        {
            itemView.findViewById<TextView>(R.id.tv_menu_title).text = item.title
            Picasso.get().load(item.imageId)
                .into(itemView.findViewById<ImageView>(R.id.iv_menu_pic))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int):
            NavigationAdapter.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_nav_menu,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder
                (holder: NavigationAdapter.ViewHolder, position: Int) {
        holder.bind(data[position])
        // The listener is set again on every bind, so a recycled row view reports the position it
        // was last bound to.
        holder.itemView.setOnClickListener{
            bindCallbackToItems(position)
        }
    }
    fun swapData(data: MutableList<NavigatiomMenuModel>)
    {
        this.data = data
        notifyDataSetChanged()
    }
    private fun bindCallbackToItems(position: Int)
    {

        // Each position maps to a fixed action; for example a tap on the fourth row, position 3,
        // calls onWalletClick. With no else branch, a position above 10 does nothing.
        when(position)
        {
            0-> navigationItemListener.onHomeClick()

            1-> navigationItemListener.onOrdersClick()

            2-> navigationItemListener.onServicesClick()

            3-> navigationItemListener.onWalletClick()

            4-> navigationItemListener.onSettingsClick()

            5-> navigationItemListener.onAboutAppClick()

            6-> navigationItemListener.onFAQClick()

            7-> navigationItemListener.onConditionClick()

            8-> navigationItemListener.onContactUsClick()

            9-> navigationItemListener.onComplainClick()

            10-> navigationItemListener.onShareAppClick()
        }

    }

}
