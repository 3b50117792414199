/*
 * Lets the user pick a payment method from four radio buttons, then either completes an order
 * through the API or opens the bank accounts screen. configureUI reads the arguments first and
 * decides cart mode; in cart mode the order id, the location string and the LatLngModel must also
 * be present. The continue button checks that a method is chosen, then sends cart mode to
 * completePurchase and all other cases to completeCharge. API calls show the SpotsDialog spinner
 * while they run, and they are held in compositeDisposable until onDestroy.
 */
package com.brareto.zoomclient.ui.dialog

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.design.button.MaterialButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseDialogFragment
import com.brareto.zoomclient.data.model.LatLngModel
import com.brareto.zoomclient.data.model.MainResponseModel
import com.brareto.zoomclient.ui.activity.BankAccountsActivity
import com.brareto.zoomclient.ui.activity.MainActivity
import dmax.dialog.SpotsDialog
import es.dmoral.toasty.Toasty
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.dialog_paid_method.*
import org.jetbrains.anko.intentFor
import timber.log.Timber

class PaidDialog : BaseDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_paid_method, container, false)
    }

      /**
       * 0 means no method chosen yet; the radio listeners set 1 to 4, and the continue button
       * refuses 0.
       */
      var methodId = 0
      var isCart = false
      /**
       * Assigned only in cart mode, and completePurchase is only reached when isCart is true, so
       * it is set whenever it is read.
       */
      lateinit var latLng: LatLngModel
      var adrs =""
      var orderId = 0


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        configureUI()
        configureControllers()
        // Example: isCart false and rad_bank_transfer checked gives methodId 3, which
        // completeCharge turns into BankAccountsActivity.
        view.findViewById<MaterialButton>(R.id.btn_continue).setOnClickListener {
            if (methodId !=0){
                if (isCart)completePurchase()
                else completeCharge()
            }else
                Toasty.warning(activity!!, getString(R.string.should_choose_paid_method), Toast.LENGTH_SHORT, true).show()
        }

    }

    private fun completeCharge() {
        when (methodId) {
            // Only IS_CART is passed here, with no order data; methods 1 and 2 have no branch, so
            // any value other than 3 or 4 does nothing.
            3 -> startActivity(activity!!.intentFor<BankAccountsActivity>().putExtras(Bundle().apply {
                putBoolean("IS_CART", isCart)
            }))
            4 -> Toasty.warning(activity!!, getString(R.string.soon), Toast.LENGTH_SHORT, true).show()
        }
    }

    private fun completePurchase() {
     when (methodId){
         1->{
             // Sends method number 1 with the user id, orderId, adrs and coordinates; user.data!!
             // throws if no user is stored.
             compositeDisposable.add(repository.api.completeOrderPurchase(repository.globalPreference.user.data!!.id,orderId,1,adrs,latLng.lat,latLng.lng)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .doOnSubscribe { alertDialog.show() }
                 .doOnTerminate { alertDialog.dismiss() }
                 .subscribe({model:MainResponseModel->if(model.value =="1"){
                     Toasty.success(activity!!, getString(R.string.donee), Toast.LENGTH_SHORT, true).show()
                     dismiss()
                     // NEW_TASK with CLEAR_TASK makes MainActivity the only activity in a fresh
                     // task, and the current activity is then finished as well.
                     val intent =activity!!.intentFor<MainActivity>()
                     intent.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK)
                     intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TASK)
                     startActivity(intent)
                     activity!!.finish()
                 }else Toasty.error(activity!!, model.msg!!, Toast.LENGTH_SHORT, true).show() },{t:Throwable->Timber.wtf(t)
                     Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()}))
         }
         2->{
             // Same request and handling as method 1, except the method number sent is 2.
             compositeDisposable.add(repository.api.completeOrderPurchase(repository.globalPreference.user.data!!.id,orderId,2,adrs,latLng.lat,latLng.lng)
                 .subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread())
                 .doOnSubscribe { alertDialog.show() }
                 .doOnTerminate { alertDialog.dismiss() }
                 .subscribe({model:MainResponseModel->if(model.value =="1"){
                     Toasty.success(activity!!, getString(R.string.donee), Toast.LENGTH_SHORT, true).show()
                     dismiss()
                     val intent =activity!!.intentFor<MainActivity>()
                     intent.addFlags(  Intent.FLAG_ACTIVITY_NEW_TASK)
                     intent.addFlags(  Intent.FLAG_ACTIVITY_CLEAR_TASK)
                     startActivity(intent)
                     activity!!.finish()
                 }else Toasty.error(activity!!, model.msg!!, Toast.LENGTH_SHORT, true).show() },{t:Throwable->Timber.wtf(t)
                     Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()}))
         }
         // Forwards everything the order needs, so BankAccountsActivity can finish the purchase
         // itself.
         3-> startActivity(activity!!.intentFor<BankAccountsActivity>().putExtras(Bundle().apply {
             putBoolean("IS_CART", isCart)
             putString("Location", adrs)
             putParcelable("LatLng", latLng)
             putInt("ORDER_ID", orderId)
         }))
         4 -> Toasty.warning(activity!!, getString(R.string.soon), Toast.LENGTH_SHORT, true).show()
     }
    }

    private fun configureControllers() {
        // Each listener only sets methodId when its button becomes checked; unchecking leaves the
        // last value in place.
        rad_recive.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked)methodId = 1
        }
        rad_wallet.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked)methodId = 2

        }
        rad_bank_transfer.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked)methodId = 3

        }
        rad_bank_visa.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked)methodId = 4

        }
        
    }

    /**
     * Built in configureUI, which runs before any click, so it exists before any API call
     * subscribes.
     */
    private lateinit var alertDialog: AlertDialog
    private fun configureUI() {
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertDialog = SpotsDialog.Builder().setContext(activity!!).setMessage(getString(R.string.loading)).build()
        // Without arguments, isCart stays false and the dialog runs in non-cart mode.
        if (arguments != null) {
            isCart = arguments!!.getBoolean("IS_CART")
            if (isCart){
                latLng = arguments!!.getParcelable<LatLngModel>("LatLng")!!
                adrs = arguments!!.getString("Location")!!
                orderId = arguments!!.getInt("ORDER_ID")
            }

        }
        // Outside cart mode, methods 1 and 2 are hidden, so only 3 or 4 can be picked.
        if (!isCart){
            rad_recive.visibility = View.GONE
            rad_wallet.visibility = View.GONE
        }


    }




    /**
     * OnDispose [CompositeDisposable]
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * Disposing stops pending API calls, so their callbacks do not run after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }
}
