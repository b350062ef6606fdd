/*
 * Lists media found in the sent and received folders as a three-column grid with ad rows mixed in,
 * and lets the user filter it, open items in a full-screen pager, share them or upload them. Each
 * folder is scanned into its own cached list, newest first. The sent/received choice and the
 * spinner's filter position pick which cached lists reach the grid adapter, and ad items are added
 * only to a copy. Opening an item copies the grid's non-ad items into a second adapter that backs
 * the pager dialog. Pager swipes and share actions also step counters kept in pref.
 */
package com.wa.utility.ui.whatsapp

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.wa.utility.R
import com.wa.utility.database.SpinnerData
import com.wa.utility.database.WhatsAppImages
import com.wa.utility.ui.base.BaseFragment
import com.wa.utility.ui.main.CustomSpinnerAdapter
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType

import java.io.File

/**
 * One click listener serves both the tab buttons and the buttons bound in the two adapters, which
 * pass their item position in the view tag.
 */
class WhatsAppFragment : BaseFragment(), View.OnClickListener {

    /**
     * Cached scan results, one list per folder, each refilled by its add method and kept free of
     * ad items.
     */
    private val arSentImage = ArrayList<WhatsAppImages>()
    private val arSentVideo = ArrayList<WhatsAppImages>()

    private val arReceivedImage = ArrayList<WhatsAppImages>()
    private val arReceivedVideo = ArrayList<WhatsAppImages>()

    /**
     * Spinner position used as the filter: 0 shows all, 1 images only, 2 videos only. It is kept
     * when switching between sent and received.
     */
    private var filterByWhatsapp = 0

    private lateinit var adapterWhatsApp: WhatsAppAdapter
    private lateinit var adapterWhatsAppFullImage: WhatsAppFullImageAdapter
    private var gridManager: GridLayoutManager? = null
    lateinit var dialog: Dialog
    private var mainActivity: MainActivity? = null

    /**
     * Holds either "isReceived" or the value of sent, so the spinner listener knows which cached
     * lists to filter again.
     */
    private var mediaType = "isReceived"
    private val sent = "isSent"

    private val alDataSpin = ArrayList<SpinnerData>()
    private lateinit var customAdapter: CustomSpinnerAdapter

    /**
     * Number of pager page changes before onForwordClick runs; 10 unless the settings hold an
     * "fs_after_status" value.
     */
    private var FsAfterStatus = 10

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_whats_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // When pref.install is false, init and the tab listeners are skipped, so the lateinit
        // adapters are never created and only the install message shows.
        if (pref.install) {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llFilterBy).visibility = View.VISIBLE
            init()
            onClickListener()
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.llHeader).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llFilterBy).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).text = getString(R.string.install_whatsapp)
        }
    }

    private fun onClickListener() {
        requireView().findViewById<TextView>(R.id.tvSend).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvReceived).setOnClickListener(this)
    }

    /**
     * Order matters: the adapters and layout manager must exist before receivedData, since it ends
     * in adapterWhatsApp.addAll. The spinner is set up last.
     */
    fun init() {

        adapterWhatsApp = WhatsAppAdapter(R.layout.list_item_home_status_changed, this)
        customAdapter = CustomSpinnerAdapter(activity!!, alDataSpin)
        adapterWhatsAppFullImage = WhatsAppFullImageAdapter(R.layout.viewpager_image, this)
        gridManager = GridLayoutManager(context, 3)
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).layoutManager = gridManager
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).adapter = adapterWhatsApp

        // Ad rows fill all 3 columns, so each ad starts its own row. Media items take one cell.
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterWhatsApp.getItemViewType(position)) {
                    adapterWhatsApp.viewTypeItem -> 1
                    adapterWhatsApp.viewTypeAd -> 3
                    else -> 1
                }
            }
        }
        val tvReceived = requireView().findViewById<TextView>(R.id.tvReceived)
        val tvSend = requireView().findViewById<TextView>(R.id.tvSend)
        // Received is the tab that starts out selected, matching the receivedData call below.
        setSelectedView(tvReceived, tvSend)
        receivedData()
        setSpinner()
    }

    /**
     * Rescans both sent folders on every call, then filters by the current spinner position.
     */
    private fun sentData() {
        mediaType = sent
        addSentImage()
        addSentVideo()
        setSentFilter()
    }

    private fun receivedData() {
        mediaType = "isReceived"
        addReceiveImage()
        addReceiveVideo()
        setReceiveFilter()
    }

    private fun setSelectedView(tvSelected: TextView, tvUnSelected: TextView) {
        tvSelected.setBackgroundResource(R.drawable.bg_green_10dp_round_corner)
        // A background resource of 0 removes the highlight from the tab that was not chosen.
        tvUnSelected.setBackgroundResource(0)

        tvSelected.setTextColor(ContextCompat.getColor(activity!!, R.color.colorWhite))
        tvUnSelected.setTextColor(ContextCompat.getColor(activity!!, R.color.colorGray))
    }

    private fun setSpinner() {
        // Entry order must match filterByWhatsapp: index 0 all, 1 images, 2 videos. The first
        // SpinnerData argument (1 to 3) is not what the filter uses.
        alDataSpin.clear()
        alDataSpin.add(SpinnerData(1, resources.getString(R.string.all), R.drawable.all_green))
        alDataSpin.add(SpinnerData(2, resources.getString(R.string.images), R.drawable.image_green))
        alDataSpin.add(SpinnerData(3, resources.getString(R.string.videos), R.drawable.video_green))

        requireView().findViewById<Spinner>(R.id.spinnerFilter).adapter = customAdapter
        requireView().findViewById<Spinner>(R.id.spinnerFilter).onItemSelectedListener =
                object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        if (parent != null) {
                            // Reads the position from the parent instead of the position argument;
                            // both hold the selected index. tvDay and ivIcon are looked up inside
                            // the Spinner's own shown view.
                            val selectedPosition = parent.selectedItemPosition
                            val tvSpinner = parent.findViewById<TextView>(R.id.tvDay)
                            tvSpinner.setTextColor(
                                ContextCompat.getColor(
                                    activity!!,
                                    R.color.colorWhite
                                )
                            )
                            filterByWhatsapp = selectedPosition
                            // Reapplies the filter to the lists already cached, without scanning
                            // the folders again.
                            if (mediaType == sent) {
                                setSentFilter()
                            } else if (mediaType == "isReceived") {
                                setReceiveFilter()
                            }

                            val icon = parent.findViewById<ImageView>(R.id.ivIcon)

                            when (filterByWhatsapp) {
                                0 -> icon.setImageResource(R.drawable.all_white)
                                1 -> icon.setImageResource(R.drawable.image_white)
                                2 -> icon.setImageResource(R.drawable.video_white)
                            }
                        }
                    }

                    override fun onNothingSelected(parent: AdapterView<*>?) {

                    }
                }
    }

    /**
     * Lists file names in the sent image folder, keeps those that AppGlobal.isImages accepts, and
     * stores each one's full path and modification time. Paths are built by plain concatenation,
     * so the folder constant must end in a separator.
     */
    private fun addSentImage() {
        arSentImage.clear()
        val file = File(Constants.WHATSAPP_IMAGE_PATH_SENT)
        val list: Array<String>
        // A missing folder leaves the list empty, and setListData then shows the no-data view.
        if (file.exists()) {
            list = file.list()!!
            if (list.isNotEmpty()) {
                val it = list.iterator()
                while (it.hasNext()) {
                    val name = it.next()
                    if (AppGlobal.isImages(name)) {
                        val oldFile = File(Constants.WHATSAPP_IMAGE_PATH_SENT + name)
                        arSentImage.add(
                            WhatsAppImages(
                                status_full = Constants.WHATSAPP_IMAGE_PATH_SENT + name,
                                lastModifyDate = oldFile.lastModified()
                            )
                        )
                    }
                }
                // Sorted by modification time, newest first. With 0 or 1 entries there is nothing
                // to sort.
                if (arSentImage.size > 1) {
                    arSentImage.sortByDescending { it.lastModifyDate }
                }
            }
        }
    }

    /**
     * Same scan as addSentImage, for the sent video folder, filtering names with
     * AppGlobal.isVideo.
     */
    private fun addSentVideo() {
        arSentVideo.clear()

        val file = File(Constants.WHATSAPP_VIDEO_PATH_SENT)
        val list: Array<String>
        if (file.exists()) {
            list = file.list()!!
            if (list.isNotEmpty()) {
                val it = list.iterator()
                while (it.hasNext()) {
                    val name = it.next()
                    if (AppGlobal.isVideo(name)) {
                        val oldFile = File(Constants.WHATSAPP_VIDEO_PATH_SENT + name)
                        arSentVideo.add(
                            WhatsAppImages(
                                status_full = Constants.WHATSAPP_VIDEO_PATH_SENT + name,
                                lastModifyDate = oldFile.lastModified()
                            )
                        )
                    }
                }
                if (arSentVideo.size > 1) {
                    arSentVideo.sortByDescending { it.lastModifyDate }
                }
            }
        }
    }


    /**
     * Same scan as addSentImage, for the received image folder.
     */
    private fun addReceiveImage() {
        arReceivedImage.clear()
        val file = File(Constants.WHATSAPP_IMAGE_PATH)
        val list: Array<String>
        if (file.exists()) {
            list = file.list()!!
            if (list.isNotEmpty()) {
                val it = list.iterator()
                while (it.hasNext()) {
                    val name = it.next()
                    if (AppGlobal.isImages(name)) {
                        val oldFile = File(Constants.WHATSAPP_IMAGE_PATH + name)
                        arReceivedImage.add(
                            WhatsAppImages(
                                status_full = Constants.WHATSAPP_IMAGE_PATH + name,
                                lastModifyDate = oldFile.lastModified()
                            )
                        )
                    }
                }
                if (arReceivedImage.size > 1) {
                    arReceivedImage.sortByDescending { it.lastModifyDate }
                }
            }
        }
    }

    /**
     * Same scan as addSentImage, for the received video folder, filtering names with
     * AppGlobal.isVideo.
     */
    private fun addReceiveVideo() {
        arReceivedVideo.clear()

        val file = File(Constants.WHATSAPP_VIDEO_PATH)
        val list: Array<String>
        if (file.exists()) {
            list = file.list()!!
            if (list.isNotEmpty()) {
                val it = list.iterator()
                while (it.hasNext()) {
                    val name = it.next()
                    if (AppGlobal.isVideo(name)) {
                        val oldFile = File(Constants.WHATSAPP_VIDEO_PATH + name)
                        arReceivedVideo.add(
                            WhatsAppImages(
                                status_full = Constants.WHATSAPP_VIDEO_PATH + name,
                                lastModifyDate = oldFile.lastModified()
                            )
                        )
                    }
                }
                if (arReceivedVideo.size > 1) {
                    arReceivedVideo.sortByDescending { it.lastModifyDate }
                }
            }
        }
    }

    /**
     * Mutates and returns the list it is given. A list shorter than adsGap gets one ad at its end.
     * Otherwise an ad is inserted at each index i where (i + 1) is a multiple of adsGap.
     */
    private fun getListAddedAd(arData: ArrayList<WhatsAppImages>) : ArrayList<WhatsAppImages>{
        if (arData.size < adsGap) {
            arData.add(
                arData.size, WhatsAppImages(
                    type = ItemType.AD.ordinal
                )
            )
        } else {
            // The range is fixed from the size before any insert. Example with adsGap 4 and 10
            // items: ads go in at index 3 (size becomes 11), then at index 7 (size 12). That puts
            // an ad in every fourth slot.
            for (i in 0 until arData.size) {
                if ((i + 1) % adsGap == 0) {
                    arData.add(
                        i, WhatsAppImages(
                            type = ItemType.AD.ordinal
                        )
                    )
                }
            }
        }
        return arData
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.tvSend -> {
                setSelectedView(
                    requireView().findViewById(R.id.tvSend), requireView().findViewById(
                        R.id.tvReceived
                    )
                )
                sentData()
            }

            R.id.tvReceived -> {
                setSelectedView(
                    requireView().findViewById(R.id.tvReceived), requireView().findViewById(
                        R.id.tvSend
                    )
                )
                receivedData()
            }
            // The pager dialog may never have been opened, so dialog is checked before it is
            // dismissed.
            R.id.ivBackView -> {
                if (::dialog.isInitialized) {
                    dialog.dismiss()
                }
            }
            R.id.ivSetUs -> {
                // Positions in the tag index the full-image adapter, which holds no ad items, not
                // the grid adapter.
                val pos = v!!.tag as Int
                setAsConfirmWallpaper(adapterWhatsAppFullImage.getItem(pos).status_full, FragmentType.WHATSAPP.name)
            }
            // Share Image on Whats App
            R.id.ivWhatsApp -> {
                val pos = v!!.tag as Int
                shareImage(adapterWhatsAppFullImage.getItem(pos).status_full, true)
            }
            R.id.ivShare -> {
                val pos = v!!.tag as Int
                shareImage(adapterWhatsAppFullImage.getItem(pos).status_full, false)
            }
            R.id.viewStatusImage -> {
                val pos = v!!.tag as Int
                // This position indexes the grid list, which includes ads. showStatus finds the
                // page again by path.
                showStatus(adapterWhatsApp.list[pos].status_full)
            }
            R.id.ivMore -> {
                val pos = v!!.tag as Int
                val model = adapterWhatsApp.getItem(pos)
                val popupMenu = PopupMenu(BaseUtils.context, v)
                // Force the popup menu to show item icons through its internal helper
                try {
                    val fields = popupMenu.javaClass.declaredFields
                    for (field in fields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field[popupMenu]
                            val classPopupHelper =
                                Class.forName(menuPopupHelper.javaClass.name)
                            val setForceIcons = classPopupHelper.getMethod("setForceShowIcon", java.lang.Boolean.TYPE)
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                popupMenu.menuInflater.inflate(R.menu.popup_menu_home_view, popupMenu.menu)
                popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem?): Boolean {
                        when (item?.itemId) {
                            R.id.tvShareMenu -> {
                                shareImage(model.status_full, false)
                            }
                            R.id.tvUploadMenu -> {
                                if (pref.login) {
                                    // The two shared Constants lists are cleared before the
                                    // preview opens for an upload. Users who are not logged in get
                                    // the login prompt instead.
                                    Constants.ADDIDLISTUNIQUE.clear()
                                    Constants.ADDSUBCATIDLISTUNIQUE.clear()
                                    mainActivity?.showImagePreview(model.status_full, true)
                                } else {
                                    mainActivity?.showLoginConfirm()
                                }
                            }
                        }
                        return true
                    }
                })
                popupMenu.show()
            }
        }
    }

    /**
     * "All" puts every image first and then every video, each part newest first; the two are not
     * merged by date. The plus operator makes a new list, so the cached lists are not modified.
     */
    private fun setSentFilter() {
        when (filterByWhatsapp) {
            0 -> setListData(ArrayList(arSentImage+arSentVideo))
            1 -> setListData(arSentImage)
            2 -> setListData(arSentVideo)
        }
    }

    private fun setReceiveFilter() {
        when (filterByWhatsapp) {
            0 -> setListData(ArrayList(arReceivedImage+arReceivedVideo))
            1 -> setListData(arReceivedImage)
            2 -> setListData(arReceivedVideo)
        }
    }

    /**
     * Builds a new dialog on each call and stores it in the dialog field, so ivBackView dismisses
     * the most recent one.
     */
    private fun showStatus(statusFull: String): Dialog {
        dialog = Dialog(activity!!)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.activity_full_image_pager)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)

        // Only ITEM entries are copied, so pager pages line up with the media files and leave out
        // ads.
        adapterWhatsAppFullImage.addAll(ArrayList(adapterWhatsApp.getAll().filter { it.type == ItemType.ITEM.ordinal }))

        // The page is found by matching file path, because grid positions are shifted by the ads.
        val position: Int = adapterWhatsAppFullImage.getAll().indexOfFirst { it.status_full == statusFull }

        dialog.findViewById<ViewPager2>(R.id.vpImage)!!.adapter = adapterWhatsAppFullImage
        dialog.findViewById<ViewPager2>(R.id.vpImage)!!.setCurrentItem(position, false)


        // An "fs_after_status" entry in the settings replaces the threshold, converted with toInt.
        pref.getSettingsData()?.let {
            it["fs_after_status"]?.let { value ->
                FsAfterStatus = value.toInt()
            }
        }
        dialog.findViewById<ViewPager2>(R.id.vpImage)!!.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Counts page changes only when a network is connected. With a threshold of 10,
                // the 10th change calls onForwordClick and leaves the count at 10. The next change
                // reaches 11, calls it again and resets the count to 0.
                if (AppGlobal.isNetworkConnected(activity!!)) {
                    pref.adsCount += 1
                    if (pref.adsCount >= FsAfterStatus) {
                        if (pref.adsCount == FsAfterStatus) {
                            onForwordClick {}
                        } else {
                            onForwordClick {}
                            pref.adsCount = 0
                        }
                    }
                    Log.e("AdsCount", pref.adsCount.toString())
                    Log.e("AdsCountFS", FsAfterStatus.toString())
                }
            }
        })
        // The window attributes are set after show to stretch the dialog across the whole screen.
        dialog.show()
        val lp = WindowManager.LayoutParams()
        lp.copyFrom(dialog.window!!.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        dialog.window!!.attributes = lp

        return dialog
    }

    private fun shareImage(imagePath: String, isWhats: Boolean) {
        val imageFileToShare = File(imagePath)
        // The file is shared as a content URI from the app's FileProvider authority, and
        // FLAG_GRANT_READ_URI_PERMISSION below lets the receiving app read it.
        val photoURI = FileProvider.getUriForFile(
            BaseUtils.context,
            "com.wa.utility.fileprovider",
            imageFileToShare.absoluteFile
        )
        val share = Intent(Intent.ACTION_SEND)
        share.putExtra(Intent.EXTRA_STREAM, photoURI)
        // With isWhats set, the intent targets the com.whatsapp package directly and skips the
        // chooser.
        if (isWhats) {
            share.setPackage("com.whatsapp")
        }
        // The MIME type comes from the extension check: anything AppGlobal.isImages rejects is
        // sent as video.
        if (AppGlobal.isImages(imagePath)) {
            share.type = "image/*"
        } else {
            share.type = "video/*"
        }
        // Adds the store link when the share counter is a multiple of 10. Counter 0 gets the link
        // and becomes 1 after the share; counts 1 to 9 get no link; at 10 it resets to 0 and the
        // link is added again.
        if (pref.shareLink % 10 == 0) {
            pref.shareLink = 0
            share.putExtra(
                Intent.EXTRA_TEXT,
                "Shared via: " + "https://play.google.com/store/apps/details?id=" + context?.packageName
            )
        }
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        // The counter only advances when startActivity does not throw. A missing target app is
        // caught and ignored.
        try {
            if (isWhats) activity?.startActivity(share)
            else activity?.startActivity(Intent.createChooser(share, "Share with"))
            pref.shareLink = AppGlobal.pref.shareLink + 1
        } catch (ignore: ActivityNotFoundException) {
        }
    }

    private fun noDataFound() {
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
    }

    private fun dataFound() {
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
    }

    /**
     * The list passed in may be a cached list, so ads are added to a copy. When the list is empty,
     * the grid is hidden and the adapter is not updated.
     */
    private fun setListData(arData: ArrayList<WhatsAppImages>) {
        if(arData.isNotEmpty()){
            dataFound()
            // Ads go into a copy so the cached media lists stay free of ad items
            adapterWhatsApp.addAll(getListAddedAd(ArrayList(arData)))
        }else{
            noDataFound()
        }
    }
}
