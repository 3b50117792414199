/*
 * Shows a list of bank accounts in a RecyclerView. The caller hands a complete list to swapData,
 * which replaces the adapter's reference and redraws every row. Each row is inflated from
 * recycle_bank_account and filled by its holder from the entry at that position.
 */
package com.brareto.zoomclient.ui.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.BankAccountsModel
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.recycle_bank_account.view.*

class BankAccountAdapter : RecyclerView.Adapter<BankAccountAdapter.BankAccountHolder>() {
    // Starts empty, so getItemCount returns 0 and no rows appear until swapData supplies a list.
    private var data: List<BankAccountsModel.Data> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BankAccountHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recycle_bank_account, parent, false)
        return BankAccountHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: BankAccountHolder, position: Int) {
        holder.bind(data[position])
    }

    fun swapData(data: List<BankAccountsModel.Data>) {
        this.data = data
        notifyDataSetChanged()
    }


    class BankAccountHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(item: BankAccountsModel.Data) = with(itemView) {
            // Picasso fetches the logo from item.bank_logo and puts it into the image view; the
            // three text fields are copied straight from the item.
            Picasso.get().load(item.bank_logo).into(iv_bank_logo)
            tv_bank_name.text = item.bank_name
            tv_account_number.text = item.account_id
            tv_iban_number.text = item.eban_id
        }

    }

}
