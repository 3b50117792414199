/*
 * Provides a base activity that injects the shared Repository, applies optional full-screen and
 * fixed portrait setup, inflates the subclass layout and listens for a local logout broadcast.
 * onCreate builds an ApiComponent from the application's netComponent and injects before anything
 * else, sets window features before setContentView, and calls the subclass init last. The logout
 * receiver is registered in onCreate and unregistered in onDestroy. attachBaseContext applies the
 * stored app language before onCreate runs.
 */
package com.brareto.zoomclient.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import com.brareto.zoomclient.app.App
import com.brareto.zoomclient.data.Repository
import com.brareto.zoomclient.di.component.ApiComponent
import com.brareto.zoomclient.di.module.ContextModule
import com.brareto.zoomclient.fcm.MyFirebaseMessagingService
import com.brareto.zoomclient.ui.activity.LoginActivity
import com.brareto.zoomclient.utils.GlobalPreference
import com.brareto.zoomclient.utils.Utils

import javax.inject.Inject

import org.jetbrains.anko.clearTask
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.newTask

abstract class BaseActivity: AppCompatActivity() {

    @Inject
    lateinit var repository: Repository
    private var injector: ApiComponent? = null
    private var broadcastReceiver: BroadcastReceiver?=null

    protected abstract fun getLayoutRes():Int
    protected abstract fun init(savedInstanceState: Bundle?)
    protected abstract fun fullScreen():Boolean
    protected abstract fun hideInputType():Boolean

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so repository is set for everything below; a null
        // netComponent makes this throw.
        injector = (application as App).netComponent!!.contextModule(ContextModule(applicationContext)).build()
        injector!!.inject(this)
        super.onCreate(savedInstanceState)
        //Remove Title
        if ( fullScreen()){
            // Window features must be requested before setContentView below, or Android throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            //Make Full Screen
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
        //Make [portrait] RequestedOrientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        //SetLayoutRes
        setContentView(getLayoutRes())
        // The keyboard is hidden only if some view already holds focus at this point.
        if(hideInputType()){
            hideInput()
        }
        registerLogoutReceiver()
        // Runs last, so subclasses see the inflated layout, the injected repository and the
        // registered receiver.
        init(savedInstanceState)
    }

    // Logs the user out when a push message carries the logout flag
    private fun registerLogoutReceiver() {
        broadcastReceiver = object : BroadcastReceiver(){
            override fun onReceive(context: Context?, intent: Intent?) {
                // A null intent throws here; an intent without extras or with the flag false is
                // ignored.
                if(intent!!.extras!=null){
                    if(intent.extras!!.getBoolean(MyFirebaseMessagingService.logout)){
                        repository.globalPreference.logout()
                        // The new, cleared task drops the whole back stack, so the user cannot
                        // navigate back into logged-in screens.
                        startActivity(intentFor<LoginActivity>().newTask().clearTask())
                        finish()
                    }
                }
            }
        }
        // The logout key doubles as the action, so only local broadcasts with that action reach
        // this receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, IntentFilter(MyFirebaseMessagingService.logout))
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate so the destroyed activity no longer receives
        // logout broadcasts.
        broadcastReceiver?.let { LocalBroadcastManager.getInstance(this).unregisterReceiver(it) }
        super.onDestroy()
    }


    private fun hideInput(){
        if(currentFocus !=null){
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(currentFocus.windowToken,0)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Above API 25, the context is replaced by the one changeLang returns; at or below it,
        // setConfig adjusts newBase itself.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1){
            super.attachBaseContext(Utils.changeLang(GlobalPreference(newBase).appLanguage,newBase))
        }else{
            Utils.setConfig(GlobalPreference(newBase).appLanguage,newBase)
            super.attachBaseContext(newBase)
        }
    }

}
