/*
 * Shows local image files, each row loading its image from a path and offering a close icon that
 * reports the row position through delImage. The backing list can be replaced with swapData,
 * extended with addImages or addImage, or emptied with clearAdapter, and each of these refreshes
 * the whole list with notifyDataSetChanged.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.brareto.zoomclient.R
import com.squareup.picasso.Picasso

import java.io.File

class ImagesAdapter(
    val delImage: (Int) -> Unit
):RecyclerView.Adapter<ImagesAdapter.ImagesHolder>()
{
    var data:MutableList<String> = ArrayList()

    class ImagesHolder(itemView: View):RecyclerView.ViewHolder(itemView)
    {
        fun bind(item: String, delImage: (Int) -> Unit, position: Int)
        {
            // Each item is read as a filesystem path and wrapped in a File for Picasso.
            Picasso.get().load(File(item)).into(itemView.findViewById<ImageView>(R.id.iv_order))

            itemView.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
                delImage(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImagesHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_image,parent,false)

        return ImagesHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ImagesHolder, position: Int) {
        holder.bind(data[position], delImage, position)
    }

    fun swapData(data: MutableList<String>)
    {
        this.data = data
        notifyDataSetChanged()
    }

    /**
     * After swapData these appends write into the caller's own list, because data is that same
     * list object.
     */
    fun addImages(images: MutableList<String>)
    {
        data.addAll(images)
        notifyDataSetChanged()
    }

    fun addImage(image: String)
    {
        data.add(image)
        notifyDataSetChanged()
    }

    fun clearAdapter()
    {
        // An empty list skips the refresh, so only the first of two back-to-back clears notifies.
        if (data.isNotEmpty())
        {
            data.clear()
            notifyDataSetChanged()
        }
    }

}
