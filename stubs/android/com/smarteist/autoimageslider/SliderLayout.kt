// Stand-in for com.smarteist.autoimageslider (old SliderLayout API): not served by the registry.
// Shows one added SliderView at a time and moves to the next every scrollTimeInSec seconds,
// entering with the chosen animation.
package com.smarteist.autoimageslider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class SliderLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    enum class Animations { FILL, SCALE, SLIDE }

    private val slides = ArrayList<SliderView>()
    private var current = 0
    private var animation = Animations.FILL
    private val flip = Runnable { showSlide((current + 1) % slides.size) }

    var scrollTimeInSec = 2
        set(value) {
            field = value
            schedule()
        }

    /**
     * In the library this picks the page-indicator dot animation; this stub draws no indicator,
     * applies the choice to each incoming slide instead, and its slides cannot be swiped.
     */
    fun setIndicatorAnimation(animation: Animations) {
        this.animation = animation
    }

    fun addSliderView(view: SliderView) {
        slides.add(view)
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        view.visibility = if (slides.size == 1) View.VISIBLE else View.GONE
        schedule()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(flip)
        super.onDetachedFromWindow()
    }

    private fun schedule() {
        removeCallbacks(flip)
        if (isAttachedToWindow && slides.size > 1 && scrollTimeInSec > 0) {
            postDelayed(flip, scrollTimeInSec * 1000L)
        }
    }

    private fun showSlide(index: Int) {
        slides[current].visibility = View.GONE
        current = index
        val view = slides[index]
        view.visibility = View.VISIBLE
        when (animation) {
            Animations.FILL -> {
                view.alpha = 0f
                view.animate().alpha(1f)
            }
            Animations.SCALE -> {
                view.scaleX = 0.8f
                view.scaleY = 0.8f
                view.animate().scaleX(1f).scaleY(1f)
            }
            Animations.SLIDE -> {
                view.translationX = width.toFloat()
                view.animate().translationX(0f)
            }
        }
        schedule()
    }
}
