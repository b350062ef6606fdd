/*
 * Binds one selectable report option as a text row whose background and text color show whether it
 * is picked. Every row shares the click listener passed to the constructor.
 */
package com.wa.utility.ui.status

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.wa.utility.R
import com.wa.utility.database.Report
import com.wa.utility.ui.base.BaseAdapter

class ReportAdapter(layout: Int, private var clickListener: View.OnClickListener) :
    BaseAdapter<Report>(layout) {
    override fun onBind(
        view: View,
        position: Int,
        item: Report,
        vararg payloads: MutableList<Any>
    ) {
        view.findViewById<TextView>(R.id.tvReportBottomSheet).text = item.report
        view.findViewById<TextView>(R.id.tvReportBottomSheet).setOnClickListener(clickListener)
        // The position tag lets the shared listener tell which option was tapped.
        view.findViewById<TextView>(R.id.tvReportBottomSheet).tag = position
        // True gives a green background with white text, and false a gray one with black text.
        // Both branches set both values so no styling lingers from an earlier item.
        if (item.isReport) {
            view.findViewById<TextView>(R.id.tvReportBottomSheet)
                .setBackgroundResource(R.drawable.bg_green_10dp_round_corner)
            view.findViewById<TextView>(R.id.tvReportBottomSheet)
                .setTextColor(ContextCompat.getColor(view.context, R.color.colorWhite))
        } else {
            view.findViewById<TextView>(R.id.tvReportBottomSheet)
                .setBackgroundResource(R.drawable.bg_gray_10dp_round_corner)
            view.findViewById<TextView>(R.id.tvReportBottomSheet)
                .setTextColor(ContextCompat.getColor(view.context, R.color.colorBlack))
        }
    }
}
