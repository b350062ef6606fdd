/*
 * Binds saved status rows and native ad rows in one list, choosing each row's layout from the
 * item's type field. Item rows show a thumbnail from the status folder and pass taps to the shared
 * click listener, with the row position as the view tag. Ad rows reuse a cached native ad for
 * their position, or load one and cache it.
 */
package com.wa.utility.ui.savedstatus

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wa.utility.R
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.Constants

class SavedStatusAdapter(layout: Int, private var clickListener: View.OnClickListener) :
    BaseAdapter<Status>(layout) {

    /**
     * Type codes compared against Status.type: 0 is a status row and 1 is an ad row. Any other
     * value makes onCreateViewHolder throw.
     */
    var viewTypeItem = 0
        private set
    val viewTypeAd = 1

    /**
     * Empty; all binding happens in onBindViewHolder, which calls super at its end.
     */
    override fun onBind(view: View, position: Int, item: Status, vararg payloads: MutableList<Any>) {}

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewHolder: ViewHolder


        if (viewType == viewTypeItem) {
            // Create a new View
            val view = inflater.inflate(R.layout.list_item_home_status_changed, parent, false)
            viewHolder = ViewHolder(view, parent.context)
        } else if (viewType == viewTypeAd) {
            // Create a new View
            val view = inflater.inflate(R.layout.listitem_ads, parent, false)
            viewHolder = ViewHolder(view, parent.context)
        } else {
            throw IllegalArgumentException("You must supply a valid type for this adapter")
        }
        return viewHolder
    }
    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val status = list[position]
        val holderView: View = holder.bindView
        if (holder.itemViewType == viewTypeItem) {

                // A status_type of 1 hides the play icon, and any other value shows it.
                if (status.status_type == 1) {
                    holderView.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.GONE
                } else {
                    holderView.findViewById<ImageView>(R.id.ivVideoPlay).visibility = View.VISIBLE
                }

            // The thumbnail path is ROOT_FILE_PATH joined directly to status_name, with no
            // separator added here.
            Glide.with(holderView)
                .load(Constants.ROOT_FILE_PATH + status.status_name)
                .placeholder(R.drawable.place_holder_status)
                .into(holderView.findViewById<RoundedImageView>(R.id.ivStatus))

                Log.e("MediaFileStatusListName", status.status_name)

                holderView.findViewById<View>(R.id.viewStatusImage).setOnClickListener(clickListener)
                // The position is stored as the tag so that one listener can tell which row was
                // tapped, while the view id tells it which control.
                holderView.findViewById<View>(R.id.viewStatusImage).tag = position
                holderView.findViewById<ImageView>(R.id.ivMore).setOnClickListener(clickListener)
                holderView.findViewById<ImageView>(R.id.ivMore).tag = position
                holderView.findViewById<ImageView>(R.id.ivMore).visibility = View.VISIBLE



        } else {
            // The cache is keyed by position + 1, so the ad row at position 4 uses key 5. On a
            // miss, a load starts and its callback stores the ad; on a hit, the stored ad is shown
            // without loading again.
            if (adsHashMap[position + 1] == null) {
                nativeAdsLoader.loadNativeAd(holderView.findViewById(R.id.flAdPlaceHolder), true,
                    { nativeAd, _ ->
                        adsHashMap.put(position + 1, nativeAd)
                        true
                    })
            } else {
                nativeAdsLoader.populateAds(
                    adsHashMap[position + 1],
                    holderView.findViewById(R.id.flAdPlaceHolder),
                    true,
                    false
                )
            }
        }
        super.onBindViewHolder(holder, position)
    }
}
