/*
 * Binds a RecyclerView list of GetAllStatus items that mixes status thumbnails with native ad
 * slots, and picks the row layout from each item's type field. Status rows load the thumbnail with
 * Glide, show or hide a play icon based on the file's MIME-derived type, and send taps on the
 * image and the more button to one shared click listener. Ad rows reuse a loaded ad from
 * adsHashMap when one exists; otherwise they request a new one, which is stored when it arrives.
 */
package com.wa.utility.ui.mystatus

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wa.utility.R
import com.wa.utility.database.GetAllStatus
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.MyFileUtils

class AdapterMyStatus(layout: Int, private var clickListener: View.OnClickListener) :
    BaseAdapter<GetAllStatus>(layout) {
    /**
     * getItemViewType must return one of these two values, because onCreateViewHolder throws for
     * any other type.
     */
    var viewTypeItem = 0
        private set
    val viewTypeAd = 1

    /**
     * Only logs the item; all visible binding happens in onBindViewHolder.
     */
    override fun onBind(view: View, position: Int, item: GetAllStatus, vararg payloads: MutableList<Any>) {
        Log.e("MediaFileStatusList", "Called\n\n\n" + item)
        Log.e("MediaFileStatusListName", item.thumbImage)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: ViewHolder
        var view: View
        if (viewType == viewTypeItem) {
            view = inflater.inflate(R.layout.list_item_home_status_changed, parent, false)
            holder = ViewHolder(view, parent.context)
        } else if (viewType == viewTypeAd) {
            view = inflater.inflate(R.layout.listitem_ads, parent, false)
            holder = ViewHolder(view, parent.context)
        } else {
            throw IllegalArgumentException("You must supply a valid type for this adapter")
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status: GetAllStatus = list[position]
        val bindView: View = holder.bindView
        if (holder.itemViewType == viewTypeItem) {
            Glide.with(bindView).load(status.thumbImage)
                .placeholder(R.drawable.place_holder_status)
                .into(bindView.findViewById<RoundedImageView>(R.id.ivStatus))
            // Stays 0 when thumbImage is empty, which leaves the play icon visible; only a
            // computed type of 1 hides it.
            var statusType = 0

            if (status.thumbImage != "") {
                val mimeType: String = MyFileUtils.getMimeType(status.thumbImage)
                statusType = AppGlobal.getStatusType(mimeType)
                Log.e("TrendingFiletype", "Type: " + statusType + " ")
            }

            if (statusType == 1) {
                bindView.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.GONE
            } else {
                bindView.findViewById<ImageView>(R.id.ivVideoPlay).visibility =
                    View.VISIBLE
            }
            // The same listener serves both views of every row, so the position stored in each tag
            // is what tells the rows apart. For example, tapping ivMore on the third row yields
            // tag 2.
            bindView.findViewById<View>(R.id.viewStatusImage).setOnClickListener(clickListener)
            bindView.findViewById<View>(R.id.viewStatusImage).tag = position
            bindView.findViewById<ImageView>(R.id.ivMore).setOnClickListener(clickListener)
            bindView.findViewById<ImageView>(R.id.ivMore).tag = position
            bindView.findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        } else {
            // Loaded ads are cached under position + 1
            val i = position + 1
            // On a cache miss the ad is requested into the placeholder, and the callback stores it
            // under the same position + 1 key. The next bind of this row then takes the populate
            // branch instead of loading again.
            if (adsHashMap.get(i) == null) {
                val nativeAdsContainer =
                    bindView.findViewById<FrameLayout>(R.id.flAdPlaceHolder)
                nativeAdsLoader.loadNativeAd(
                    nativeAdsContainer,
                    true,
                    { nativeAd: Any, nativeAdId: Int ->
                        adsHashMap.put(position + 1, nativeAd)
                        return@loadNativeAd true
                    }
                )
            } else {
                val nativeAd: Any = adsHashMap.get(i)
                val nativeAdsContainer =
                    bindView.findViewById<FrameLayout>(R.id.flAdPlaceHolder)
                nativeAdsLoader.populateAds(nativeAd, nativeAdsContainer!!, true, false)
            }
        }
        super.onBindViewHolder(holder, position)
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }
}
