/*
 * Binds each auto-response rule to a list row with a title chosen by rule type, the escaped
 * outgoing reply, and an on/off switch image. Its toggle, edit and delete buttons all forward
 * clicks to one shared listener, with the row position in the view tag. Every listAdsGap-th row,
 * or the last row of a list shorter than listAdsGap, also shows a native ad. That ad is cached in
 * adsHashMap under position + 1, so rebinding reuses it instead of loading another.
 */
package com.wa.utility.ui.autoresponse

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.wa.utility.R
import com.wa.utility.database.Rules
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.Constants

class RulesAdapter(layoutResId: Int, private val clickListener: View.OnClickListener) : BaseAdapter<Rules>(layoutResId) {

    override fun onBind(view: View, position: Int, item: Rules, vararg payloads: MutableList<Any>) {

        view.findViewById<TextView>(R.id.tvTitle).visibility=View.VISIBLE
        // A type matching none of the four constants leaves the title text as the recycled view
        // last showed it.
        when(item.type.toInt()){
            Constants.AUTO_RESPONSE_TYPE_NAME->{
                view.findViewById<TextView>(R.id.tvTitle).text=item.username
            }
            Constants.AUTO_RESPONSE_TYPE_MESSAGE->{
                view.findViewById<TextView>(R.id.tvTitle).text=item.incoming_message
            }
            Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER->{
                view.findViewById<TextView>(R.id.tvTitle).text=view.resources.getString(R.string.unknown_number)
            }
            Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE->{

                view.findViewById<TextView>(R.id.tvTitle).text=view.resources.getString(R.string.common_user)

            }
        }

        // The outgoing message is escaped and inserted into the auto_reply string, and the result is
        // parsed as HTML in legacy mode, so the message shows as typed.
        view.findViewById<TextView>(R.id.tvMessage).text= HtmlCompat.fromHtml(view.resources.getString(R.string.auto_reply,TextUtils.htmlEncode(item.outgoing_message)), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Only the value 1 counts as enabled; any other value shows the off switch.
        if (item.isEnabled==1){

            view.findViewById<ImageView>(R.id.ivEnableDisableRule).setImageResource(R.drawable.on_switch)

        }else{
            view.findViewById<ImageView>(R.id.ivEnableDisableRule).setImageResource(R.drawable.off_switch)

        }

        view.findViewById<ImageView>(R.id.ivEnableDisableRule).setOnClickListener {
            clickListener.onClick(it)

        }
        // The listener reads this tag to find the tapped rule, so it is reset on every bind as
        // recycled views move between positions.
        view.findViewById<ImageView>(R.id.ivEnableDisableRule).tag=position

        view.findViewById<ImageView>(R.id.ivEdit).setOnClickListener {
            clickListener.onClick(it)

        }
        view.findViewById<ImageView>(R.id.ivEdit).tag=position

        view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener {
            clickListener.onClick(it)

        }
        view.findViewById<ImageView>(R.id.ivDelete).tag=position

        // ad load
        if (
            ((position + 1) % listAdsGap == 0)
        ) {
            // With listAdsGap 5, position 4 gives 5 % 5 == 0, so the ad is keyed 5. The first bind
            // loads it and caches it from the callback, and later binds repopulate the cached ad.
            if (adsHashMap[position + 1] == null) {
                nativeAdsLoader.loadNativeAd(view.findViewById(R.id.flAdPlaceHolder), true, { nativeAd, itemPosition ->
                    adsHashMap.put(position + 1, nativeAd)
                    return@loadNativeAd true
                }, false)
            } else {
                nativeAdsLoader.populateAds(adsHashMap[position + 1], view.findViewById(R.id.flAdPlaceHolder), true, false)
            }
        } else if (
            (list.size - 1 == position) && (list.size < listAdsGap)
        ) {
            // This covers a list too short to reach the gap: with 3 rules and gap 5, position 2 is
            // last, so one ad is keyed 3.
            if (adsHashMap[position + 1] == null) {
                nativeAdsLoader.loadNativeAd(view.findViewById(R.id.flAdPlaceHolder), true, { nativeAd, itemPosition ->
                    adsHashMap.put(position + 1, nativeAd)
                    return@loadNativeAd true
                }, false)
            } else {
                nativeAdsLoader.populateAds(adsHashMap[position + 1], view.findViewById(R.id.flAdPlaceHolder), true, false)
            }
        }
        // end of ad load
    }

}
