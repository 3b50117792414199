/*
 * Provides the Api interface through Retrofit, with Gson parsing and RxJava2 call results.
 */
package com.brareto.zoomclient.di.module

import com.brareto.zoomclient.data.api.Api

import dagger.Module
import dagger.Provides

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

@Module
object ApiModule {

    @Provides
    @JvmStatic
    fun provideApi(): Api {
        // Builds a new Retrofit and OkHttpClient on each call; the base URL comes from the
        // api.base.url system property when set, else Api.BASE_URL, and a URL with a path must end
        // in a slash or Retrofit throws.
        return Retrofit.Builder()
                .baseUrl(System.getProperty("api.base.url", Api.BASE_URL))
                .client(OkHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api::class.java)
    }
}
