/*
 * Shows the signed-in user's favorites in one two-column grid that switches between a product list
 * and a provider list. onViewCreated builds both adapters. Their click callbacks open a detail
 * screen, and their remove callbacks call the API and drop the item locally once the reply's value
 * is "1". A single allFavorite request, made only when the network is available, fills
 * allFavoriteModel and then shows providers first. The two buttons re-tint and swap which list the
 * grid shows, and every request is held in compositeDisposable until onDestroy.
 */
package com.brareto.zoomclient.ui.fragment

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.data.model.AllFavoriteModel
import com.brareto.zoomclient.ui.activity.DriverDetailActivity
import com.brareto.zoomclient.ui.activity.ProductShopDetailActivity
import com.brareto.zoomclient.ui.activity.ServiceDetailActivity
import com.brareto.zoomclient.ui.activity.ShopDetailActivity
import com.brareto.zoomclient.ui.adapter.FavoriteProductAdapter
import com.brareto.zoomclient.ui.adapter.FavoriteProviderAdapter
import com.brareto.zoomclient.utils.Utils

import dmax.dialog.SpotsDialog

import es.dmoral.toasty.Toasty

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.fragment_favorite.*

import org.jetbrains.anko.intentFor

import timber.log.Timber

class FavoriteFragment : BasicFragment() {


    companion object {

        /**
         * Takes no arguments because the fragment reads nothing from its arguments bundle.
         */
        fun newInstance(): FavoriteFragment {
            return FavoriteFragment()
        }
    }

    /**
     * Collects every request subscription started here so that onDestroy can dispose of them
     * together; anything added after that is disposed at once by RxJava.
     */
    val compositeDisposable: CompositeDisposable = CompositeDisposable()


    /**
     * Loading dialog for the allFavorite request; it is built in onViewCreated before fetchData
     * runs, so doOnSubscribe always finds it initialized.
     */
    internal lateinit var alertDialog: AlertDialog

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        alertDialog = SpotsDialog.Builder().setContext(activity!!)
            .setMessage(getString(R.string.loading)).build()

        // A product click opens the product detail screen with the product's id and name plus
        // fixed numbers for the provider, category and type keys; the name!! throws if the product
        // has no name.
        favoriteProductAdapter =
            FavoriteProductAdapter(favClick = { product ->

                val intent = activity!!.intentFor<ProductShopDetailActivity>()
                val bundle = Bundle()
                bundle.putInt("PRODUCT_ID", product.id)
                bundle.putString("PRODUCT_NAME", product.name!!)
                bundle.putInt("PROVIDER_ID", 9)
                bundle.putString("PROVIDER_NAME", "9")
                bundle.putInt("CAT_ID", 9)
                bundle.putInt("TYPE", 9)
                bundle.putString("CAT_NAME", "9")
                startActivity(intent.putExtras(bundle))
            },
                removeFav = { item, position ->
                    compositeDisposable.add(
                            repository.api.removeFamProductToFavorite(repository.globalPreference.user.data!!.id, item.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // Only a reply value of "1" removes the item, and any
                                        // other value leaves the list untouched without a message.
                                        // Removal matches the item object rather than the position
                                        // argument, and the whole grid is then redrawn.
                                        if (it.value == "1") {
                                            favoriteProductAdapter.data.remove(item)
                                            favoriteProductAdapter.notifyDataSetChanged()
                                            // After the last product goes, the grid is hidden and
                                            // the empty text shown; the lookup goes through
                                            // this.view, so the fragment's view must still exist
                                            // when the reply arrives.
                                            if (favoriteProductAdapter.data.isEmpty()) {
                                                this.view!!.findViewById<RecyclerView>(R.id.rv_favorites).visibility = View.GONE
                                                this.view!!.findViewById<TextView>(R.id.tv_no_fav).visibility = View.VISIBLE
                                            }
                                        }

                                    }, {
                                        // A failed call is only logged, so the item stays visible.
                                        Timber.wtf(it)
                                    })
                    )
                }
            )

        // Provider clicks pick the screen by role_id, and any role other than the three handled
        // cases does nothing.
        favoriteProviderAdapter =
            FavoriteProviderAdapter(
                favClick = { provider ->
                    // role 2 opens a shop, 5 a service provider, 6 a driver
                    when (provider.role_id) {
                        // This branch stores the name without !!, so a null name reaches the shop
                        // screen as null, while the other two branches throw on it.
                        2 -> {
                            val intent = activity!!.intentFor<ShopDetailActivity>()
                            val bundle = Bundle()
                            bundle.putInt("PROVIDER_ID", provider.id)
                            bundle.putString("PROVIDER_NAME", provider.name)
                            bundle.putInt("CAT_ID", 10)
                            bundle.putInt("TYPE", 9)
                            bundle.putString("CAT_NAME", "10")
                            startActivity(intent.putExtras(bundle))
                        }
                        5 -> {
                            val intent = activity!!.intentFor<ServiceDetailActivity>()
                            val bundle = Bundle()
                            bundle.putInt("PROVIDER_ID", provider.id)
                            bundle.putString("PROVIDER_NAME", provider.name!!)
                            bundle.putInt("CAT_ID", 9)
                            bundle.putInt("TYPE", 10)
                            bundle.putString("CAT_NAME", "10")
                            startActivity(intent.putExtras(bundle))
                        }
                        6 -> {
                            val intent = activity!!.intentFor<DriverDetailActivity>()
                            val bundle = Bundle()
                            bundle.putInt("PROVIDER_ID", provider.id)
                            bundle.putString("PROVIDER_NAME", provider.name!!)
                            bundle.putInt("CAT_ID", 10)
                            bundle.putInt("TYPE", 9)
                            bundle.putString("CAT_NAME", "10")
                            startActivity(intent.putExtras(bundle))
                        }
                    }
                },
                removeFav = { item, position ->
                    compositeDisposable.add(
                            repository.api.removeFamCatToFavorite(repository.globalPreference.user.data!!.id, item.id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe({
                                        // Same rule as for products, applied to the provider
                                        // adapter after removeFamCatToFavorite replies.
                                        if (it.value == "1") {
                                            favoriteProviderAdapter.data.remove(item)
                                            favoriteProviderAdapter.notifyDataSetChanged()
                                            if (favoriteProviderAdapter.data.isEmpty()) {
                                                this.view!!.findViewById<RecyclerView>(R.id.rv_favorites).visibility = View.GONE
                                                this.view!!.findViewById<TextView>(R.id.tv_no_fav).visibility = View.VISIBLE
                                            }
                                        }

                                    }, {
                                        Timber.wtf(it)
                                    })
                    )
                }
            )

        // Without a network only a warning is shown: nothing is fetched and allFavoriteModel stays
        // uninitialized, so either button then shows the empty text.
        when {
            Utils.isNetworkAvailable(activity!!) -> {
                fetchData()
            }
            else -> Toasty.warning(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
        }

        // The chosen button takes the accent tint and the other turns gray before its list is
        // loaded.
        btn_products.setOnClickListener {
            btn_products.backgroundTintList = ContextCompat.getColorStateList(activity!!, R.color.colorAccent)
            btn_providers.backgroundTintList = ContextCompat.getColorStateList(activity!!, R.color.lightGray)
            loadFavoriteProducts()
        }

        btn_providers.setOnClickListener {
            btn_products.backgroundTintList = ContextCompat.getColorStateList(activity!!, R.color.lightGray)
            btn_providers.backgroundTintList = ContextCompat.getColorStateList(activity!!, R.color.colorAccent)
            loadFavoriteProvider()
        }

    }

    internal lateinit var favoriteProductAdapter: FavoriteProductAdapter
    internal lateinit var favoriteProviderAdapter: FavoriteProviderAdapter
    private fun fetchData() {
        // Both adapters share this two-column grid, so whichever adapter is attached later lays
        // out in it.
        rv_favorites.layoutManager =
            GridLayoutManager(
                activity!!,
                2
            )

        compositeDisposable.add(
            repository.api.allFavorite(
                repository.globalPreference.user.data!!.id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The dialog appears on subscription, and doOnTerminate dismisses it after
                    // both success and error.
                    alertDialog.show()
                }
                .doOnTerminate {
                    alertDialog.dismiss()
                }
                .subscribe({ allFavoriteModel ->
                    if (allFavoriteModel.value == "1") {
                        // Only a reply value of "1" stores the model; otherwise nothing is
                        // displayed and any previous model is kept.
                        this.allFavoriteModel = allFavoriteModel
                        // Providers are the default list after loading, and the button tints are
                        // not changed here.
                        loadFavoriteProvider()

                    }
                }, {
                    // Any failure is logged and reported with the same no-internet toast, whatever
                    // its cause.
                    Timber.wtf(it)
                    Toasty.error(activity!!, getString(R.string.chk_internet), Toast.LENGTH_SHORT, true).show()
                })
        )
    }

    /**
     * Assigned only by a successful fetch, which is why both load methods check isInitialized
     * before reading it.
     */
    internal lateinit var allFavoriteModel: AllFavoriteModel
    private fun loadFavoriteProducts() {
        // The empty text is shown both before loading and when there are no products; once loaded,
        // data and ads must be non-null or the !! throws.
        if (!::allFavoriteModel.isInitialized || allFavoriteModel.data!!.ads!!.isEmpty()) {
            rv_favorites.visibility = View.GONE
            tv_no_fav.visibility = View.VISIBLE

        } else {
            rv_favorites.visibility = View.VISIBLE
            tv_no_fav.visibility = View.GONE

            // swapData puts the new list into the adapter, and re-attaching the adapter makes
            // switching tabs replace the grid's content.
            favoriteProductAdapter.swapData(allFavoriteModel.data!!.ads)
            rv_favorites.adapter = favoriteProductAdapter
        }
    }

    private fun loadFavoriteProvider() {
        // Mirrors loadFavoriteProducts with the providers list, which must also be non-null once
        // loaded.
        if (!::allFavoriteModel.isInitialized || allFavoriteModel.data!!.providers!!.isEmpty()) {
            rv_favorites.visibility = View.GONE
            tv_no_fav.visibility = View.VISIBLE

        } else {
            rv_favorites.visibility = View.VISIBLE
            tv_no_fav.visibility = View.GONE

            // Reuses the adapter built in onViewCreated, so its remove callback keeps working on
            // the same data list.
            favoriteProviderAdapter.swapData(allFavoriteModel.data!!.providers)
            rv_favorites.adapter = favoriteProviderAdapter
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any pending request so that its callbacks do not run after the fragment is
        // destroyed.
        compositeDisposable.dispose()
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

}
