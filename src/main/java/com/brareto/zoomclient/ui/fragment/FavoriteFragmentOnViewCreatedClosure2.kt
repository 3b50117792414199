package com.brareto.zoomclient.ui.fragment

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.brareto.zoomclient.R
import com.brareto.zoomclient.data.model.AllFavoriteModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

internal class FavoriteFragmentOnViewCreatedClosure2(private val fragment: FavoriteFragment) : Function2<AllFavoriteModel.Data.Ad, Int, Unit> {
    override fun invoke(item: AllFavoriteModel.Data.Ad, position: Int) {
        fragment.compositeDisposable.add(
                fragment.repository.api.removeFamProductToFavorite(fragment.repository.globalPreference.user.data!!.id, item.id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (it.value == "1") {
                                fragment.favoriteProductAdapter.data.remove(item)
                                fragment.favoriteProductAdapter.notifyDataSetChanged()
                                if (fragment.favoriteProductAdapter.data.isEmpty()) {
                                    fragment.view!!.findViewById<RecyclerView>(R.id.rv_favorites).visibility = View.GONE
                                    fragment.view!!.findViewById<TextView>(R.id.tv_no_fav).visibility = View.VISIBLE
                                }
                            }

                        }, {
                            Timber.wtf(it)
                        })
        )
    }
}
