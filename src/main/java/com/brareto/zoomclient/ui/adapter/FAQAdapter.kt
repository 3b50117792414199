/*
 * Shows frequently asked questions as rows, each pairing a question with its answer. swapData
 * replaces the whole list and redraws it. Until then the list is empty and no rows appear.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.FAQModel
import kotlinx.android.synthetic.main.recycle_faq.view.*

class FAQAdapter : RecyclerView.Adapter<FAQAdapter.FAQHolder>() {
    private var data: List<FAQModel.Data.Question> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FAQHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_faq, parent, false)
        return FAQHolder(view)
    }

    override fun getItemCount() = data.size

    override fun onBindViewHolder(holder: FAQHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: List<FAQModel.Data.Question>) {
        this.data = data
        notifyDataSetChanged()
    }

    class FAQHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both texts are set on every bind, so a recycled row never keeps an earlier question's
         * text or answer.
         */
        fun bind(item: FAQModel.Data.Question) {
            itemView.tv_question.text = item.question
            itemView.tv_answer.text = item.answer
        }

    }
}
