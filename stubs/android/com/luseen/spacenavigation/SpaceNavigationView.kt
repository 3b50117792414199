// Stand-in for com.luseen.spacenavigation (SpaceNavigationView): not served by the registry.
// A horizontal bar of the added items with a centre button in the middle. The items' icons are plain placeholders
// here, so each item keeps its name as a word beneath its icon, also when the bar is set to show icons only.
package com.luseen.spacenavigation

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

class SpaceNavigationView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val items = ArrayList<SpaceItem>()
    private val itemViews = ArrayList<TextView>()
    private val centreButton = ImageButton(context)
    private var listener: SpaceOnClickListener? = null
    private var currentIndex = CENTRE
    private var centreSelectable = false
    private var activeCentreColor = Color.DKGRAY
    private val inactiveCentreColor = Color.LTGRAY

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        centreButton.setImageResource(android.R.drawable.ic_input_add)
        centreButton.setOnClickListener {
            if (centreSelectable) {
                select(CENTRE)
            }
            listener?.onCentreButtonClick()
        }
        rebuild()
    }

    fun initWithSaveInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            select(savedInstanceState.getInt(KEY_CURRENT_ITEM, currentIndex))
        }
    }

    fun onSaveInstanceState(outState: Bundle?) {
        outState?.putInt(KEY_CURRENT_ITEM, currentIndex)
    }

    fun addSpaceItem(item: SpaceItem) {
        items.add(item)
        rebuild()
    }

    fun showIconOnly() {
        // the items keep their names: their icons are placeholders here
    }

    fun setCentreButtonSelectable(selectable: Boolean) {
        centreSelectable = selectable
    }

    fun setActiveCentreButtonBackgroundColor(color: Int) {
        activeCentreColor = color
        refresh()
    }

    fun setCentreButtonSelected() {
        check(centreSelectable) { "setCentreButtonSelectable(true) must be called first" }
        select(CENTRE)
    }

    fun changeCurrentItem(index: Int) {
        require(index in items.indices) { "No space item at index $index" }
        select(index)
    }

    fun setSpaceOnClickListener(listener: SpaceOnClickListener?) {
        this.listener = listener
    }

    private fun rebuild() {
        removeAllViews()
        itemViews.clear()
        for ((index, item) in items.withIndex()) {
            val view = TextView(context)
            view.gravity = Gravity.CENTER
            view.text = item.itemName
            view.textSize = 11f
            view.maxLines = 1
            view.contentDescription = item.itemName
            view.setCompoundDrawablesWithIntrinsicBounds(0, item.itemIcon, 0, 0)
            view.isClickable = true
            view.setOnClickListener { onItemClicked(index) }
            itemViews.add(view)
            addView(view, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
        addView(centreButton, items.size / 2, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        refresh()
    }

    private fun onItemClicked(index: Int) {
        val name = items[index].itemName
        if (index == currentIndex) {
            listener?.onItemReselected(index, name)
        } else {
            select(index)
            listener?.onItemClick(index, name)
        }
    }

    private fun select(index: Int) {
        currentIndex = index
        refresh()
    }

    private fun refresh() {
        for ((index, view) in itemViews.withIndex()) {
            view.isSelected = index == currentIndex
            view.alpha = if (index == currentIndex) 1f else 0.5f
        }
        centreButton.isSelected = currentIndex == CENTRE
        centreButton.setBackgroundColor(if (currentIndex == CENTRE) activeCentreColor else inactiveCentreColor)
    }

    private companion object {
        const val CENTRE = -1
        const val KEY_CURRENT_ITEM = "space_navigation_current_item"
    }
}
