/*
 * Binds one status grid cell, showing a play badge for any status_type other than 1 and wiring the
 * cell's tappable view to the shared click listener with its position as the tag.
 */
package com.wa.utility.ui.status

import android.view.View
import android.widget.ImageView
import com.wa.utility.R
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseAdapter

class StatusAllAdapter(layout: Int, private var clickListener: View.OnClickListener) :
    BaseAdapter<Status>(layout) {
    override fun onBind(view: View, position: Int, item: Status, vararg payloads: MutableList<Any>) {

        // Only type 1 hides the badge; every other value shows it.
        if (item.status_type == 1) {
            view.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.VISIBLE
        }

        view.findViewById<View>(R.id.viewStatusImage).setOnClickListener(clickListener)
        view.findViewById<View>(R.id.viewStatusImage).tag = position

    }
}
