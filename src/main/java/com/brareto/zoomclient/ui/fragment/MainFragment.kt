/*
 * Shows two buttons that each open CategoryActivity, passing the button's label as TITLE and a
 * numeric TYPE.
 */
package com.brareto.zoomclient.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.brareto.zoomclient.R
import com.brareto.zoomclient.base.BasicFragment
import com.brareto.zoomclient.ui.activity.CategoryActivity

import kotlinx.android.synthetic.main.fragment_main.*

import org.jetbrains.anko.intentFor

class MainFragment : BasicFragment() {

    companion object {

        fun newInstance(): MainFragment {
            return MainFragment()
        }
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // TYPE 0 lists the productive families' categories, 1 the service categories (read by CategoryActivity)
        btn_families.setOnClickListener { openCategories(btn_families.text.toString(), 0) }
        btn_services.setOnClickListener { openCategories(btn_services.text.toString(), 1) }
    }

    private fun openCategories(title: String, type: Int) {
        // activity!! throws if a click arrives after the fragment is detached; the title is the
        // label shown at click time.
        startActivity(activity!!.intentFor<CategoryActivity>().putExtras(Bundle().apply {
            putString("TITLE", title)
            putInt("TYPE", type)
        }))
    }
}
