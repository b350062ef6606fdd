/*
 * Shows a list of Status records as either status thumbnails or native ad slots, chosen per row by
 * each record's type. getItemViewType passes that type to onCreateViewHolder, which inflates the
 * matching layout, and onBindViewHolder then fills the row. Thumbnail rows share one click
 * listener and carry their position as a view tag. Ad rows keep each loaded ad in adsHashMap so
 * the row can reuse it later.
 */
package com.wa.utility.ui.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wa.utility.R
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.Constants

class HomeAdapter(
    layout: Int,
    clickListener: View.OnClickListener
) : BaseAdapter<Status>(layout) {

    /**
     * Every thumbnail and menu button shares this listener, which init sets once from the
     * constructor argument.
     */
    private var clickListener: View.OnClickListener? = null
    /**
     * These values must match Status.type, since onCreateViewHolder throws for any other value.
     */
    val viewTypeAd = 1
    val viewTypeItem = 0

    init {
        this.clickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == viewTypeItem) {
            ViewHolder(
                inflater.inflate(
                    R.layout.list_item_home_status_changed,
                    parent,
                    false
                ), parent.context
            )
        } else if (viewType == viewTypeAd) {
            ViewHolder(
                inflater.inflate(
                    R.layout.listitem_ads,
                    parent,
                    false
                ), parent.context
            )
        } else {
            throw IllegalArgumentException("You must supply a valid type for this adapter")
        }
    }

    // Binding is handled in onBindViewHolder.
    override fun onBind(view: View, position: Int, item: Status, vararg payloads: MutableList<Any>) {
    }

     override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = list[position]
        val bindView = holder.bindView
        val viewType = holder.itemViewType
        if (viewType == viewTypeItem) {
            bindView.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE
            // A status_type of 1 hides the play overlay, and any other value, such as 2, shows it.
            if (status.status_type == 1) {
                bindView.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.GONE
            } else {
                bindView.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.VISIBLE
            }
            Glide.with(bindView.context)
                .load(Constants.ROOT_FILE_PATH + status.status_name)
                .into(bindView.findViewById<RoundedImageView>(R.id.ivStatus))
            bindView.findViewById<View>(R.id.viewStatusImage).setOnClickListener(clickListener)
            // The tag holds the row position at bind time, so the shared listener can read it to
            // tell which record was tapped.
            bindView.findViewById<View>(R.id.viewStatusImage).tag = position
            bindView.findViewById<ImageView>(R.id.ivMore).setOnClickListener(clickListener)
            bindView.findViewById<ImageView>(R.id.ivMore).tag = position
            bindView.findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE
        } else {
            // Ads are keyed by position + 1, so the row at position 3 uses key 4. A miss starts a
            // fresh load whose callback stores the ad under that key, and a hit fills the
            // placeholder from the stored ad.
            val nativeAds = adsHashMap.get(position + 1)
            if (nativeAds == null) {
                nativeAdsLoader.setIsAdLoaded {
                    AppLogger.e("tag","setIsAdLoaded"+it)
                }.loadNativeAd(
                    bindView.findViewById<FrameLayout>(R.id.flAdPlaceHolder),
                    true,
                    { nativeAd, isContentIsAdManagerAds ->
                        adsHashMap.put(position + 1, nativeAd)
                        true
                    }
                )
            } else {
                nativeAdsLoader.populateAds(
                    adsHashMap.get(position + 1),
                    bindView.findViewById<FrameLayout>(R.id.flAdPlaceHolder), true, false
                )
            }

        }
        // The base class binding runs last, after either branch, for ad and thumbnail rows alike.
        super.onBindViewHolder(holder, position)
    }


    override fun getItemViewType(position: Int): Int {

        // The record's type picks the layout, and it must equal viewTypeItem or viewTypeAd.
        return getItem(position).type
    }

}
