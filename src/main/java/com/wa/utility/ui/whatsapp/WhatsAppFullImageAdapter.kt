/*
 * Fills one full-size page for each WhatsAppImages item. A video shows a play button and hides the
 * set button, an image does the reverse, and the download and delete buttons are hidden for both.
 * Play opens VideoActivity with the item's path. The back, WhatsApp, set and share buttons go to
 * the shared click listener, which reads the item's position from the button's tag.
 */
package com.wa.utility.ui.whatsapp

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.wa.utility.R
import com.wa.utility.database.WhatsAppImages
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.ui.video.VideoActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.Constants

import org.jetbrains.anko.startActivity

class WhatsAppFullImageAdapter(layout: Int, private val clickListener: View.OnClickListener) : BaseAdapter<WhatsAppImages>(layout) {

    override fun onBind(view: View, position: Int, item: WhatsAppImages, vararg payloads: MutableList<Any>) {

        val model = list[position]
        if (AppGlobal.isVideo(model.status_full)) {
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.VISIBLE
        }
        view.findViewById<ImageView>(R.id.ivDownload).visibility = View.GONE
        view.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE

        Glide.with(view).load(model.status_full).placeholder(R.drawable.place_holder_status).into(view.findViewById<ImageView>(R.id.ivViewStatus))

        view.findViewById<ImageView>(R.id.ivPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The path is looked up in list when the user taps, using the position captured at
                // bind time.
                view.context.startActivity<VideoActivity>(Constants.ARG_VIDEO_PATH to list[position].status_full)
            }

        })
        // Each tag is reset on every bind, so a recycled page reports its current position to the
        // shared listener.
        view.findViewById<ImageView>(R.id.ivBackView).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivBackView).tag = position
        view.findViewById<ImageView>(R.id.ivWhatsApp).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivWhatsApp).tag = position
        view.findViewById<ImageView>(R.id.ivSetUs).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivSetUs).tag = position
        view.findViewById<ImageView>(R.id.ivShare).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivShare).tag = position
    }
}
