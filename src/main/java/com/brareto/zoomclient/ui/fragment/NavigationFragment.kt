/*
 * Builds the navigation drawer's menu and sends each tap to the right screen, choosing a six-item
 * list or an eleven-item list by whether the stored userType is 0. onViewCreated fills in the
 * name, builds the loading dialog and the click listener, then calls setMenuData, which needs that
 * listener already set because it passes it to the adapter with !!. The drawer-close listener
 * comes from outside through the setter and must be set before Home is tapped. Logout runs the API
 * call on the io scheduler and handles the result on the main thread, and the subscription is held
 * until onDestroy.
 */
package com.brareto.zoomclient.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.brareto.osarelkheer.Models.NavigatiomMenuModel
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.callback.navigation.NavigationCloseDrawerListener
import com.brareto.zoomclient.callback.navigation.NavigationItemListener
import com.brareto.zoomclient.ui.activity.AboutActivity
import com.brareto.zoomclient.ui.activity.ConditionActivity
import com.brareto.zoomclient.ui.activity.ContactUsActivity
import com.brareto.zoomclient.ui.activity.FAQActivity
import com.brareto.zoomclient.ui.activity.LoginActivity
import com.brareto.zoomclient.ui.activity.MainActivity
import com.brareto.zoomclient.ui.activity.OrdersActivity
import com.brareto.zoomclient.ui.activity.ServicesActivity
import com.brareto.zoomclient.ui.activity.SettingsActivity
import com.brareto.zoomclient.ui.activity.SuggetionActivity
import com.brareto.zoomclient.ui.activity.WalletActivity
import com.brareto.zoomclient.ui.adapter.NavigationAdapter
import com.brareto.zoomclient.utils.Utils
import com.squareup.picasso.Picasso

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_nav_menu.*

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

import timber.log.Timber

class NavigationFragment : BasicFragment() {
    /**
     * Built once in onViewCreated and shown only while the logout request runs; being lateinit,
     * using it before onViewCreated throws.
     */
    lateinit var alertDialog: AlertDialog
    var itemListener: NavigationItemListener? = null
    val compositeDisposable = CompositeDisposable()
    /**
     * Rebuilt from scratch on every setMenuData call, so earlier entries never carry over.
     */
    var modelArrayList: ArrayList<NavigatiomMenuModel> ?= null
    lateinit var navigationAdapter: NavigationAdapter
    /**
     * Set only through setNavigationCloseDrawerListener; reading it first, in onHomeClick or the
     * getter, throws UninitializedPropertyAccessException.
     */
    private lateinit var navigationCloseDrawerListener: NavigationCloseDrawerListener


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater
            .inflate(R.layout.fragment_nav_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When userType is not 0, user.data must be present, because !! throws on null; when it is
        // 0 the name view keeps its layout text.
        if (repository.globalPreference.userType != 0) nav_name.text = repository.globalPreference.user.data!!.name

        //Dialog
        alertDialog = SpotsDialog.Builder()
            .setContext(context)
            .setMessage(getString(R.string.loading))
            .setCancelable(false)
            .build()

        // For userType 0, the first six callbacks follow the order of the six-item list in
        // setMenuData. Home, Orders, Services, Wallet, Settings and AboutApp there open Main,
        // About, FAQ, Condition, Contact Us and Share.
        itemListener = object : NavigationItemListener {
            override fun onHomeClick() {
                // clearTask plus newTask starts MainActivity as the root of a fresh task, so
                // nothing is left behind it in the back stack.
                startActivity(
                    activity!!.intentFor<MainActivity>().clearTask().newTask()
                )
                requireActivity().finish()
                // Runs after finish(), so the drawer-close listener must already be set or this
                // line throws.
                navigationCloseDrawerListener.onDrawerClose(true)
            }

            override fun onOrdersClick() {
                // The same callback opens a different screen depending on userType, so a new menu
                // item for either list has to be matched here.
                if (repository.globalPreference.userType == 0){
                    startActivity(Intent(activity,AboutActivity::class.java))
                }else{
                    startActivity(Intent(activity,OrdersActivity::class.java))
                }

            }

            override fun onServicesClick() {
                if (repository.globalPreference.userType == 0){
                    startActivity(Intent(activity,FAQActivity::class.java))
                }else{
                    startActivity(Intent(activity,ServicesActivity::class.java))
                }

            }

            override fun onWalletClick() {
                if (repository.globalPreference.userType == 0){
                    startActivity(Intent(activity,ConditionActivity::class.java))
                }else{
                    startActivity(Intent(activity,WalletActivity::class.java))
                }

            }

            override fun onSettingsClick() {
                if (repository.globalPreference.userType == 0){
                    startActivity(Intent(activity,ContactUsActivity::class.java))
                }else{
                    startActivity(Intent(activity,SettingsActivity::class.java))
                }
            }

            override fun onAboutAppClick() {
                if (repository.globalPreference.userType == 0){
                    // context!! throws if the fragment is not attached when the tap arrives.
                    Utils.Share(context!!)
                }else{
                    startActivity(Intent(activity,AboutActivity::class.java))
                }

            }

            // The callbacks from here on ignore userType and always open the same screen.
            override fun onFAQClick() {
                startActivity(Intent(activity,FAQActivity::class.java))
            }

            override fun onConditionClick() {
                startActivity(Intent(activity,ConditionActivity::class.java))
            }

            override fun onContactUsClick() {
                startActivity(Intent(activity,ContactUsActivity::class.java))
            }

            override fun onComplainClick() {
                startActivity(Intent(activity,SuggetionActivity::class.java))
            }

            override fun onShareAppClick() {
                Utils.Share(context!!)
            }
        }

        setMenuData()
    }

    private fun setMenuData(){
        // context!! needs the fragment attached; setMenuData is only called from onViewCreated,
        // where it is.
        rv_nav.layoutManager= LinearLayoutManager(context!!)
        navigationAdapter = NavigationAdapter(itemListener!!)
        modelArrayList = ArrayList()

        // Labels and icons come from resources; the Orders and Services entries share the same
        // icon.
        if (repository.globalPreference.userType == 0){
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.main),R.drawable.nav_home))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.about),R.drawable.nav_help))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.faq),R.drawable.nav_application))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.condition),R.drawable.nav_shield))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.contact_us),R.drawable.nav_telephone))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.share_App),R.drawable.nav_share))

        }else{
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.main),R.drawable.nav_home))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.orders),R.drawable.nav_resume))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.services),R.drawable.nav_resume))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.wallet),R.drawable.nav_wallet))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.settings),R.drawable.settings))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.about),R.drawable.nav_help))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.faq),R.drawable.nav_application))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.condition),R.drawable.nav_shield))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.contact_us),R.drawable.nav_telephone))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.ssuggstions),R.drawable.nav_printer))
            modelArrayList!!.add(NavigatiomMenuModel(getString(R.string.share_App),R.drawable.nav_share))
        }
        // The list is passed to the adapter before the adapter is attached, so the first layout
        // already shows every item.
        navigationAdapter.swapData(modelArrayList!!)
        rv_nav.adapter = navigationAdapter

        // For userType 0 the same text view reads as login, and startLogout sends it to
        // LoginActivity instead of calling the API.
        if(repository.globalPreference.userType == 0){
            tv_logout.text = getString(R.string.login)
            Picasso.get().load(R.drawable.placeholder1).into(iv_profile)
        }else{
            // The avatar is read from user.data with !!, so a non-zero userType with no user data
            // throws here.
            Picasso.get().load(repository.globalPreference.user.data!!.avatar).into(iv_profile)

        }
        // Set after the label and image, so the same handler serves both the login and logout
        // cases.
        tv_logout.setOnClickListener { startLogout() }
    }

    private fun startLogout() {
        // No network call here; the task is cleared so LoginActivity becomes the only screen.
        if (repository.globalPreference.userType == 0){
            startActivity(activity!!.intentFor<LoginActivity>().clearTask().newTask())
            activity!!.finish()
        }else{
            // The dialog cannot be cancelled, so the user waits until the request succeeds or
            // fails.
            alertDialog.show()

            // Adding the subscription to compositeDisposable lets onDestroy drop it; if the
            // fragment is destroyed mid-request, neither callback runs.
            compositeDisposable.add(
                repository.api.logout(repository.globalPreference.user.data!!.id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        alertDialog.dismiss()
                        Toasty.success(activity!!, getString(R.string.logout), Toast.LENGTH_SHORT, true).show()

                        // Local session data is cleared only after the server accepts the logout;
                        // on error the preference stays as it was and the user remains signed in.
                        repository.globalPreference.logout()
                        startActivity(activity!!.intentFor<LoginActivity>().clearTask().newTask())
                        activity!!.finish()
                    }, {
                        alertDialog.dismiss()
                        // The full error goes to Timber, while the user sees only the connection
                        // message.
                        Timber.wtf(it)
                        Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                    })
            )

        }
    }

    /**
     * Same lateinit rule as the field: calling this before the setter throws.
     */
    fun getNavigationCloseDrawerListener(): NavigationCloseDrawerListener {
        return navigationCloseDrawerListener
    }

    /**
     * Meant to be called by the host before any menu tap, since onHomeClick relies on it.
     */
    fun setNavigationCloseDrawerListener(navigationCloseDrawerListener: NavigationCloseDrawerListener) {
        this.navigationCloseDrawerListener = navigationCloseDrawerListener
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops any pending logout call from touching the activity; the container
        // is a val, so later subscriptions on it would be disposed straight away.
        compositeDisposable.dispose()
    }
}
