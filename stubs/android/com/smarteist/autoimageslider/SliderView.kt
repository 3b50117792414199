// Stand-in for com.smarteist.autoimageslider (old SliderLayout API): not served by the registry.
package com.smarteist.autoimageslider

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import com.squareup.picasso.Picasso

class SliderView(context: Context) : FrameLayout(context) {

    private val imageView = ImageView(context)

    var imageScaleType: ImageView.ScaleType
        get() = imageView.scaleType
        set(value) {
            imageView.scaleType = value
        }

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun setImageUrl(url: String) {
        Picasso.get().load(url).into(imageView)
    }
}
