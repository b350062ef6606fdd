/*
 * Feeds a Spinner with rows built from a list of SpinnerData, each showing its name and icon
 * resource. getView inflates spinner_item only when no recycled row is offered, and stores an
 * ItemRowHolder in the row's tag so that later binds skip the findViewById lookups.
 */
package com.wa.utility.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.wa.utility.R
import com.wa.utility.database.SpinnerData

class CustomSpinnerAdapter(
    internal var context: Context,
    private val dataSpin: ArrayList<SpinnerData>
) : BaseAdapter() {
    /**
     * Built once from the constructor context and reused for every inflated row.
     */
    private var inflter: LayoutInflater = LayoutInflater.from(context)
    override fun getCount(): Int {
        return dataSpin.size
    }

    override fun getItem(i: Int): Any? {
        return null
    }

    override fun getItemId(i: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val holder: ItemRowHolder
        val row: View
        if (convertView == null) {
            row = inflter.inflate(R.layout.spinner_item, parent, false)
            holder = ItemRowHolder(row)
            row.tag = holder
        } else {
            // A recycled row carries the holder that was set when it was first inflated, so this
            // cast holds for rows made by this adapter.
            holder = convertView.tag as ItemRowHolder
            row = convertView
        }
        holder.tvDay.text = dataSpin.get(position).name
        holder.ivIcon.setImageResource(dataSpin.get(position).icon)
        return row
    }

    private class ItemRowHolder(row: View) {
        val tvDay: TextView
        val ivIcon: ImageView

        init {
            tvDay = row.findViewById<TextView>(R.id.tvDay)
            ivIcon = row.findViewById<ImageView>(R.id.ivIcon)
        }
    }

}
