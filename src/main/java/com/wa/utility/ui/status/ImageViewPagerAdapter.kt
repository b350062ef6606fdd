/*
 * Binds one full-size status page with its action icons, choosing which icons show and where the
 * media loads from by the fragType string given at construction. Each bind sets defaults first,
 * then HOME versus other rules, then image-or-video rules in checkFileType, then per-fragment
 * overrides, so the later steps win. The fields path and type carry values between these steps.
 * The action icons share one clickListener, while the play icon gets its own listener that opens
 * VideoActivity.
 */
package com.wa.utility.ui.status

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.wa.utility.R
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.ui.video.VideoActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.MyFileUtils
import org.jetbrains.anko.startActivity

class ImageViewPagerAdapter(
    val context: Context,
    val clickListener: View.OnClickListener,
    val fragType: String
) : BaseAdapter<Status>(R.layout.viewpager_image) {

    /**
     * Both fields are rewritten on each bind and shared by every page, so they only hold the
     * values of the last bound item.
     */
    var path: String = ""
    var type: Int = 0

    override fun onBind(
        view: View, position: Int, item: Status, vararg payloads: MutableList<Any>
    ) {
        /**********set click listener for all type actions*************/
        view.findViewById<ImageView>(R.id.ivDelete).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivShare).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivWhatsApp).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivDownload).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivSetUs).setOnClickListener(clickListener)
        view.findViewById<ImageView>(R.id.ivLike).setOnClickListener(clickListener)

        /***by defualt make visible image thubnale and make invisible play video icon***/
        view.findViewById<ImageView>(R.id.ivViewStatus).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE

        //check for home fragment then show download icon only
        if (fragType == FragmentType.HOME.name) {
            view.findViewById<ImageView>(R.id.ivDownload).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.GONE
        } else {
            view.findViewById<ImageView>(R.id.ivDownload).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.VISIBLE
        }
        // set like icon state
        if (item.isLike == 1) {
            view.findViewById<ImageView>(R.id.ivLike)
                .setImageResource(R.drawable.like_select)
        } else {
            view.findViewById<ImageView>(R.id.ivLike)
                .setImageResource(R.drawable.like_unselect)
        }

        //get image or video type
        if (item.status_name != "") {
            type = AppGlobal.getStatusType(MyFileUtils.getMimeType(item.status_name))
        }
        //now check for image or video on the base of this, show icon
        if (fragType != FragmentType.TRENDING.name && fragType != FragmentType.MYSTAUS.name) {
            checkFileType(type, view)
        } else {
            checkFileType(type, view)
        }

        /***On the base of table type change this objects***/
        if (fragType == FragmentType.TRENDING.name) {
            view.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivLike).visibility = View.VISIBLE
            path = item.status_name
        } else if (fragType == FragmentType.MYSTAUS.name) {
            view.findViewById<ImageView>(R.id.ivLike).visibility = View.GONE
            view.findViewById<ImageView>(R.id.ivDelete).visibility = View.VISIBLE
            path = item.status_name
        } else if (fragType == FragmentType.WHATSAPP.name) {
            view.findViewById<ImageView>(R.id.ivDelete).visibility = View.GONE
            // Example: a received WhatsApp item of type 1 loads from WHATSAPP_IMAGE_PATH plus its
            // name, while a sent item of any other type loads from WHATSAPP_VIDEO_PATH_SENT plus
            // its name. Any mediaType other than "isReceived" counts as sent.
            when (item.mediaType) {
                "isReceived" -> {
                    path =
                        if (type == 1) Constants.WHATSAPP_IMAGE_PATH + item.status_name else Constants.WHATSAPP_VIDEO_PATH + item.status_name
                }
                else -> {
                    path =
                        if (type == 1) Constants.WHATSAPP_IMAGE_PATH_SENT + item.status_name else Constants.WHATSAPP_VIDEO_PATH_SENT + item.status_name
                }
            }
        } else {
            // Any other fragType, HOME included, reads from ROOT_FILE_PATH.
            path = Constants.ROOT_FILE_PATH + item.status_name
        }
        Glide.with(view.context).load(path)
            .placeholder(R.drawable.place_holder_status)
            .into(view.findViewById<ImageView>(R.id.ivViewStatus))

        //tap on play icon
        view.findViewById<ImageView>(R.id.ivPlay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The path is rebuilt from item rather than read from the field path, which by tap
                // time may hold another page's value. WhatsApp items always use the video folders,
                // and TRENDING and MYSTAUS names are used as given.
                var playPath = if (fragType != FragmentType.TRENDING.name
                    && fragType != FragmentType.MYSTAUS.name
                ) {
                    if (fragType == FragmentType.WHATSAPP.name) {
                        if (item.mediaType == "isReceived") Constants.WHATSAPP_VIDEO_PATH + item.status_name else Constants.WHATSAPP_VIDEO_PATH_SENT + item.status_name
                    } else {
                        Constants.ROOT_FILE_PATH + item.status_name
                    }
                } else {
                    item.status_name
                }

                view.context.startActivity<VideoActivity>(Constants.ARG_VIDEO_PATH to playPath)
            }

        })
    }

    /**
     * Only a type of 1 counts as image, and every other value, including the default 0, counts as
     * video. On HOME the set-as icon keeps the GONE state from the HOME branch.
     */
    private fun checkFileType(filetype: Int, view: View) {
        if (filetype == 1) { //file type is image
            if (fragType != FragmentType.HOME.name) {
                view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.VISIBLE
            }
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.GONE
        } else { //file type is video
            if (fragType != FragmentType.HOME.name) {
                view.findViewById<ImageView>(R.id.ivSetUs).visibility = View.GONE
            }
            view.findViewById<ImageView>(R.id.ivPlay).visibility = View.VISIBLE
        }
    }
}
