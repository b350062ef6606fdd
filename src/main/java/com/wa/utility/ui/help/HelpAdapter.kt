/*
 * Binds each Help item into list_item_response_by: its title, description, icon and card
 * background. Null text becomes an empty string. A null icon skips setImageResource, so the
 * ImageView keeps whatever image it already had.
 */
package com.wa.utility.ui.help

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.wa.utility.R
import com.wa.utility.database.Help
import com.wa.utility.ui.base.BaseAdapter

class HelpAdapter : BaseAdapter<Help>(R.layout.list_item_response_by) {

    override fun onBind(view: View, position: Int, item: Help, vararg payloads: MutableList<Any>) {

        view.findViewById<TextView>(R.id.tvResponseType).text = item.response_Type ?: ""
        view.findViewById<TextView>(R.id.tvResponseDesc).text = item.response_Desc ?: ""
        item.response_Image?.let {
            view.findViewById<ImageView>(R.id.ivResponse).setImageResource(it)
        }
        item.bg_Image.let{
            view.findViewById<FrameLayout>(R.id.flResponse).setBackgroundResource(it)
        }
    }


}
