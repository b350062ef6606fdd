/*
 * Shows a list of WhatsAppImages in two kinds of row: status thumbnails and native ad slots. Each
 * item's own type field decides its row kind. That kind picks the layout inflated in
 * onCreateViewHolder. onBindViewHolder then either fills a thumbnail, adding a play badge when the
 * file is a video, or loads or reuses an ad. Taps on the thumbnail and the more button all go to
 * one shared click listener, which finds the row from the view's tag.
 */
package com.wa.utility.ui.whatsapp

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wa.utility.R
import com.wa.utility.database.WhatsAppImages
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.AppGlobal

class WhatsAppAdapter(layout: Int, private val clickListener: View.OnClickListener) : BaseAdapter<WhatsAppImages>(layout) {

    /**
     * The values 0 and 1 must match the type stored in each WhatsAppImages item, because
     * getItemViewType returns that field unchanged; any other value makes onCreateViewHolder
     * throw.
     */
    var viewTypeItem: Int = 0
        private set
    val viewTypeAd: Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        val holder: ViewHolder
        when {
            viewType == viewTypeItem -> holder = ViewHolder(inflater.inflate(R.layout.list_item_home_status_changed, parent, false), parent.context)
            viewType == viewTypeAd -> holder = ViewHolder(inflater.inflate(R.layout.listitem_ads, parent, false), parent.context)
            else -> throw IllegalArgumentException("You must supply a valid type for this adapter")
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * This hook does nothing, because onBindViewHolder below binds every row itself.
     */
    override fun onBind(view: View, position: Int, item: WhatsAppImages, vararg payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // The model is read by the same position that getItemViewType used, so the row's layout
        // and its data stay in step.
        val model = list[position]
        holder.bindView.let {
            if (holder.itemViewType == viewTypeItem) {

                it.findViewById<ImageView>(R.id.ivMore).visibility = View.GONE

                if (AppGlobal.isVideo(model.status_full)) {
                    it.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.VISIBLE
                } else {
                    it.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.GONE
                }

                Glide.with(it).load(model.status_full).placeholder(R.drawable.place_holder_status).into(it.findViewById<RoundedImageView>(R.id.ivStatus))

                // Both clickable views share one listener, so the tag carries the adapter
                // position. Tags are rewritten on every bind because holders are recycled across
                // positions.
                it.findViewById<View>(R.id.viewStatusImage).setOnClickListener(clickListener)
                it.findViewById<View>(R.id.viewStatusImage).tag = position
                it.findViewById<ImageView>(R.id.ivMore).setOnClickListener(clickListener)
                it.findViewById<ImageView>(R.id.ivMore).tag = position
                it.findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE

            } else {
                // Ads are cached by position so a loaded ad is reused when the row is rebound
                if (adsHashMap[position + 1] == null) {
                    // On a cache miss the ad loads into the placeholder, and the callback stores
                    // it under position + 1, the same key the else branch reads. For example, row
                    // 4 is cached under key 5.
                    nativeAdsLoader.loadNativeAd(it.findViewById<FrameLayout>(R.id.flAdPlaceHolder), true, { nativeAd, error ->
                        adsHashMap.put(position + 1, nativeAd)
                        return@loadNativeAd true
                    })
                } else {
                    val nativeAd = adsHashMap[position + 1]
                    nativeAdsLoader.populateAds(nativeAd, it.findViewById<FrameLayout>(R.id.flAdPlaceHolder), true, false)
                }
            }
        }

        // The base class binding runs after this row's views are set.
        super.onBindViewHolder(holder, position)
    }
}
