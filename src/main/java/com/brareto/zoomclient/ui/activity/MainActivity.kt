/*
 * Hosts the app's main screen: a bottom bar with four items and a centre button that swap
 * fragments into the container, a side drawer holding the navigation fragment, and background
 * reporting of the device location to the server. init builds the toolbar and drawer first, then
 * configures the bar and picks the starting fragment from intent extras. isMainFragmentLoaded is
 * shared by the bar handlers, init and onBackPressed to decide what the back key does. For
 * location, onResume checks permissions and either starts updates or asks once, each fix flows
 * through locationCallback into sendRequest, and onDestroy unregisters the callback.
 */
package com.brareto.zoomclient.ui.activity

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.Gravity
import android.view.View
import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BaseActivity
import com.brareto.zoomclient.callback.navigation.NavigationCloseDrawerListener
import com.brareto.zoomclient.ui.fragment.CartFragment
import com.brareto.zoomclient.ui.fragment.FavoriteFragment
import com.brareto.zoomclient.ui.fragment.MainFragment
import com.brareto.zoomclient.ui.fragment.NavigationFragment
import com.brareto.zoomclient.ui.fragment.NotificationFragment
import com.brareto.zoomclient.ui.fragment.ProfileFragment
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.luseen.spacenavigation.SpaceItem
import com.luseen.spacenavigation.SpaceOnClickListener
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main.view.*
import timber.log.Timber

class MainActivity : BaseActivity() {
    /**
     * Assigned in setupDrawerConfig, which setupToolbarConfig calls before attaching the close
     * listener; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var navigationFragment: NavigationFragment

    override fun fullScreen(): Boolean = false

    override fun hideInputType(): Boolean = true
    /**
     * Created only in startLocationUpdates, which is why onDestroy checks isInitialized before
     * using it.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    override fun getLayoutRes(): Int = R.layout.activity_main
/**
 * True while the main fragment is shown; onBackPressed reads it to choose between finishing the
 * activity and returning to the main fragment.
 */
var isMainFragmentLoaded = true
    // asked once: the permission dialog itself pauses and resumes the activity
    private var locationAsked = false
    override fun onResume() {
        super.onResume()
        // Both coarse and fine must be granted here; if either is missing and the dialog was
        // already shown, this resume does nothing.
        if ((ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED) &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startLocationUpdates()
        }
        else if (!locationAsked) {
            locationAsked = true
            // Request code 1 is not checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION),
                1)

        }

    }
    /**
     * The suppression rests on the callers: onResume calls this only after both checks pass, and
     * onRequestPermissionsResult only after a grant.
     */
    @SuppressLint("MissingPermission")
    private fun startLocationUpdates() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
        // Uses a default LocationRequest; with a null Looper the callback is delivered on the
        // calling thread's looper, the main thread here.
        fusedLocationClient.requestLocationUpdates(LocationRequest(),
            locationCallback,
            null /* Looper */)

    }

    /**
     * The Disposable returned by subscribe is not kept, so the request is never cancelled.
     */
    @SuppressLint("CheckResult")
    private fun sendRequest(latitude: Double, longitude: Double) {
        // Sends the stored user's id with coordinates as Double.toString text, e.g. 30.5 becomes
        // "30.5"; the call runs on the io scheduler and results are handled on the main thread.
        repository.api.updateLocation(
            repository.globalPreference.user.data.id,
            latitude.toString(),
            longitude.toString())
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ model ->
                if (model.value == "1"){


                    Log.e("updated", "success")

                }
                else{

                    Log.e("error", (model.msg))


                }



            }) { t -> Timber.wtf(t)

            }
    }
    /**
     * Forwards only lastLocation of each result; locationResult is asserted non-null with !!.
     */
    var locationCallback:LocationCallback = object :LocationCallback(){
        override fun onLocationResult(locationResult: LocationResult?) {
            super.onLocationResult(locationResult)
            sendRequest(locationResult!!.lastLocation.latitude,locationResult.lastLocation.longitude)
        }

    }
    override fun onDestroy() {
        // the client only exists once location permission was available
        if (::fusedLocationClient.isInitialized) {
            // Removal matches the registration because it passes the same callback instance given
            // to requestLocationUpdates.
            fusedLocationClient.removeLocationUpdates(locationCallback)
        }
        super.onDestroy()
    }
    override fun init(savedInstanceState: Bundle?) {
        setupToolbarConfig()
        // A userType of 0 hides the bar, but it is still configured below, so later calls on space
        // still work.
        if (repository.globalPreference.userType==0){
            space.visibility = View.GONE
        }
        space.initWithSaveInstanceState(savedInstanceState)
        space.addSpaceItem(SpaceItem("notification", R.drawable.bell))
        space.addSpaceItem(SpaceItem("cart", R.drawable.shopping_cart))
        space.addSpaceItem(SpaceItem("favorite", R.drawable.like_m))
        space.addSpaceItem(SpaceItem("profile", R.drawable.user))
        space.showIconOnly()

        space.setCentreButtonSelectable(true)

        space.setActiveCentreButtonBackgroundColor(resources.getColor(R.color.colorAccent))
        space.setCentreButtonSelected()

        // Extras are tested in the order profile, favorite, cart, notification and the first true
        // one wins; if extras exist but none is true, no fragment is opened and the title is left
        // unset. Bar indices follow the order items were added: 0 notification, 1 cart, 2
        // favorite, 3 profile.
        if (intent.extras != null) {
            if (intent.extras!!.getBoolean("MAIN_PROFILE")) {
                space.changeCurrentItem(3)
                openFragment(ProfileFragment.newInstance())
                isMainFragmentLoaded = false

                toolbar.tv_name.text = getString(R.string.profile)

            } else if (intent.extras!!.getBoolean("MAIN_FAV")) {
                space.changeCurrentItem(2)
                openFragment(FavoriteFragment.newInstance())
                isMainFragmentLoaded = false
                toolbar.tv_name.text = getString(R.string.favorite)
            } else if (intent.extras!!.getBoolean("MAIN_CART")) {
                space.changeCurrentItem(1)
                openFragment(CartFragment.newInstance())
                isMainFragmentLoaded = false
                toolbar.tv_name.text = getString(R.string.cart)

            } else if (intent.extras!!.getBoolean("MAIN_NOTIFICATION")) {
                space.changeCurrentItem(0)
                openFragment(NotificationFragment.newInstance())
isMainFragmentLoaded = false
                toolbar.tv_name.text = getString(R.string.notification)
            }

        } else {
            // Only this path keeps isMainFragmentLoaded at its initial true.
            openFragment(MainFragment.newInstance())

            toolbar.tv_name.text = getString(R.string.main)
        }

        // Every tap creates a fresh fragment instance; reselecting the current item does nothing.
        space.setSpaceOnClickListener(object : SpaceOnClickListener {
            override fun onCentreButtonClick() {
                openFragment(MainFragment.newInstance())
                toolbar.tv_name.text = getString(R.string.main)
                    isMainFragmentLoaded = true

             }

            override fun onItemClick(itemIndex: Int, itemName: String?) {
                when (itemIndex) {
                    0 -> {
                        openFragment(NotificationFragment.newInstance())
                        isMainFragmentLoaded = false
                        toolbar.tv_name.text = getString(R.string.notification)
                    }
                    1 -> {
                        openFragment(CartFragment.newInstance())
                        isMainFragmentLoaded = false
                        toolbar.tv_name.text = getString(R.string.cart)
                    }
                    2 -> {
                        openFragment(FavoriteFragment.newInstance())
                        isMainFragmentLoaded = false
                        toolbar.tv_name.text = getString(R.string.favorite)
                    }
                    3 -> {
                        openFragment(ProfileFragment.newInstance())
                        isMainFragmentLoaded = false
                        toolbar.tv_name.text = getString(R.string.profile)
                    }
                }
            }

            override fun onItemReselected(itemIndex: Int, itemName: String?) {
            }
        })

    }

    /**
     * The default handling runs first; afterwards the flag decides whether the activity finishes
     * or a new MainFragment is pushed, with the centre button selected and the title reset.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (isMainFragmentLoaded){
            finish()
        }else{
            openFragment(MainFragment.newInstance())
            isMainFragmentLoaded = true
            space.setCentreButtonSelected()
            toolbar.tv_name.text = getString(R.string.main)
        }
    }
    private fun setupToolbarConfig() {
        setSupportActionBar(toolbar!!.toolbar_main)
        setupDrawerConfig()
        // Toggles the drawer on the start edge depending on whether it is open.
        toolbar.iv_menu.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (drawer_layout.isDrawerOpen(Gravity.START)) {
                    drawer_layout.closeDrawer(Gravity.START)
                } else {
                    drawer_layout.openDrawer(Gravity.START)
                }
            }

        })
        navigationFragment.setNavigationCloseDrawerListener(object : NavigationCloseDrawerListener {
            // The drawer closes only when arrow is true; false leaves it as it is.
            override fun onDrawerClose(arrow: Boolean) {
                if (arrow) {
                    drawer_layout.closeDrawer(Gravity.START)
                }
            }


        })


    }
    private fun setupDrawerConfig() {
        navigationFragment = NavigationFragment()
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The navigation fragment goes into the nav_menu container; commit is scheduled, not run
        // immediately.
        fragmentTransaction.add(nav_menu.id, navigationFragment).commit()
    }
    private fun openFragment(fragment: Fragment) {
        val trans = supportFragmentManager.beginTransaction()
        // Each switch replaces the container content and adds a back stack entry, so the default
        // back handling can undo it.
        trans.replace(R.id.container, fragment)
        trans.addToBackStack(null)
        trans.commit()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // Stores the bar's state so initWithSaveInstanceState in init can restore it after
        // recreation.
        space.onSaveInstanceState(outState)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A single granted permission, coarse or fine, is enough here, unlike onResume, which
        // needs both; an empty result array, as when the dialog is dismissed, starts nothing.
        if (grantResults.size > 0 && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) startLocationUpdates()

    }
}
