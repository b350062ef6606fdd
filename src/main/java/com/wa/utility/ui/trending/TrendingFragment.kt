/*
 * Shows a paged three-column grid of trending statuses fetched from the server, with ad
 * placeholder items mixed in, and handles taps on them. init sets up an RxBus listener, the
 * adapter, the grid and Pagination, then asks for page 0. Each response passes through
 * onGetStatusSuccess and setData, which count pages in offset and either replace or append the
 * adapter data. Pagination's onLoadMore fetches the following pages. The item menu downloads a
 * status file on a background thread and then shares it, previews it for upload or sets it as
 * wallpaper; a bottom sheet collects a report that reportApi posts.
 */
package com.wa.utility.ui.trending

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.GetAllStatus
import com.wa.utility.database.Report
import com.wa.utility.database.mapToStatus
import com.wa.utility.ui.base.BaseFragment
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.mystatus.AdapterMyStatus
import com.wa.utility.ui.status.ReportAdapter
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType
import com.wa.utility.utils.MyFileUtils
import com.wa.utility.utils.PER_PAGE
import com.wa.utility.utils.Pagination
import com.wa.utility.utils.RxBus
import com.wa.utility.utils.SetasAndUpload
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.net.URLConnection
import kotlinx.android.synthetic.main.bottom_sheet.*
import kotlinx.android.synthetic.main.fragment_trending.view.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class TrendingFragment : BaseFragment(), View.OnClickListener, Pagination.OnLoadMore {
    /**
     * offset counts pages loaded so far; a new view starts again from page 0.
     */
    private var offset = 0
    /**
     * Path of the file written by the last share from the item menu; onActivityResult deletes it
     * when the share chooser returns, so it must be set before that chooser starts.
     */
    lateinit var download: File
    private lateinit var pagination: Pagination
    private var gridManager: GridLayoutManager? = null
    lateinit var adapterReport: ReportAdapter
    /**
     * True once an option in the report sheet has been tapped; the sheet's save button sends a
     * report only when this is set.
     */
    private var isReport: Boolean = false
    private lateinit var adapterTrendingAdapter: AdapterMyStatus
    var mainActivity: MainActivity = MainActivity()
    /**
     * Report options shown in the bottom sheet, rebuilt each time the sheet opens so that earlier
     * selections do not carry over.
     */
    private val alReport = ArrayList<Report>()
    /**
     * Index of the flagged option in the report adapter, found when save is pressed and then used
     * to read that option's text.
     */
    private var reportIndex: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_trending, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The host activity must be a MainActivity, or this cast throws; upload, login and
        // category actions below all go through it.
        mainActivity = activity as MainActivity
        // init needs the inflated view for the RecyclerView and the progress view, so it runs here
        // and not in onCreateView.
        init()
        onClickListener()
    }

    fun init() {
        // Other screens post Bundles on RxBus; a Bundle with "delete" and "id" removes the
        // matching status, and one with "like" and "id" copies "is_like" onto it. The subscription
        // is added to mCompositeDisposable so it ends with the fragment's other requests.
        mCompositeDisposable.add(
            RxBus.listen(Bundle::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer { bundle: Bundle ->
                    if (bundle.containsKey("delete") && bundle.containsKey(
                            "id"
                        )
                    ) {
                        val id = bundle.getInt("id")
                        var index = -1
                        // Linear search by status id; only the first match is used, and an id that
                        // is not in the list leaves the grid unchanged.
                        for (i in adapterTrendingAdapter.getAll().indices) {
                            val image: GetAllStatus = adapterTrendingAdapter.getAll()[i]
                            if (image.id == id) {
                                index = i
                                break
                            }
                        }
                        if (index != -1)
                            adapterTrendingAdapter.removeAt(index)
                    }
                    if (bundle.containsKey("like") && bundle.containsKey("id")) {
                        val id = bundle.getInt("id")
                        var index = -1
                        for (i in adapterTrendingAdapter.getAll().indices) {
                            val image: GetAllStatus = adapterTrendingAdapter.getAll()[i]
                            if (image.id == id) {
                                index = i
                                break
                            }
                        }
                        if (index != -1) {
                            val statusData: GetAllStatus =
                                adapterTrendingAdapter.getItem(index)
                            // The item is changed in place and then passed to update so that its
                            // row is redrawn with the new like state.
                            statusData.is_like = bundle.getInt("is_like")
                            adapterTrendingAdapter.update(index, statusData)
                        }
                    }
                }, Consumer { error -> RxJavaPlugins.onError(error) })
        )
        adapterTrendingAdapter =
            AdapterMyStatus(R.layout.list_item_home_status_changed, this@TrendingFragment)
        gridManager = GridLayoutManager(context, 3)
        requireView().rvTrending.layoutManager = gridManager
        requireView().rvTrending.adapter = adapterTrendingAdapter
        // The grid has three columns: a status takes one cell and an ad takes all three, so each
        // ad fills a full row.
        gridManager?.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterTrendingAdapter.getItemViewType(position)) {
                    adapterTrendingAdapter.viewTypeItem -> 1
                    adapterTrendingAdapter.viewTypeAd -> 3
                    else -> 1
                }
            }
        })
        // Pagination watches rvTrending scrolling and calls onLoadMore on this fragment, showing
        // aviPage while a page loads.
        pagination = Pagination(requireView().rvTrending, this)
        pagination.setPaginationListener()
        pagination.setProgressView(requireView().aviPage)
        // Reset so that the first request after a new view asks for page 0 again.
        offset = 0
        if (AppGlobal.isNetworkConnected(activity!!))
            getAllStatus(0, true)
        else {
            requireView().ivUploadStatus.visibility = View.GONE
            toast(resources.getString(R.string.msg_no_internet), true)
        }
    }

    //get status api
    private fun getAllStatus(from: Int, doShowLoader: Boolean) {
        // map is shared request state, so these keys overwrite the values from the previous page.
        // pageSize carries the page counter, not a size: offset 2 asks for the third page of
        // PER_PAGE items.
        map[getString(R.string.param_image)] = "0"
        map[getString(R.string.param_limit)] = PER_PAGE.toString()
        map[getString(R.string.param_pageSize)] = offset.toString()
        // A logged-in user is queried by user id; otherwise the saved category and subcategory
        // select the statuses.
        if (pref.login) {
            map[getString(R.string.param_user_id)] = pref.loginData?.user_id.toString()
        } else {
            map[getString(R.string.param_category_id)] = pref.categoryId.toString()
            map[getString(R.string.param_subcategory_id)] = pref.subCategoryId.toString()
        }
        // callApi can return null, in which case nothing is subscribed; otherwise the result is
        // routed by the from argument, 0 for the first page and 1 for later pages.
        callApi(
            requestInterface.getAllStatus(map),
            doShowLoader
        )?.subscribe({
            onGetStatusSuccess(it, from, doShowLoader)
        }, { throwable -> onResponseFailure(throwable, doShowLoader) })?.let {
            mCompositeDisposable.add(
                it
            )
        }
    }

    //on get status success
    private fun onGetStatusSuccess(
        resp: BaseResponse<ArrayList<GetAllStatus>>,
        from: Int,
        doShowLoader: Boolean
    ) {
        // onStatusFalse handles an unsuccessful response and returns true, which stops processing
        // here.
        if (onStatusFalse(resp, doShowLoader))
            return
        Log.e("GetAllStatus", resp.data.toString())
        setData(resp.data, from)
    }

    private fun setData(arTrendingStatus: ArrayList<GetAllStatus>?, from: Int) {
        try {
            pagination.setItemLoaded()
            // An empty or null page leaves offset unchanged; only an empty first page switches to
            // the no-data layout, while an empty later page keeps the rows already shown.
            if (arTrendingStatus != null && arTrendingStatus.isNotEmpty()) {
                dataFound()
                pagination.setItemLoaded()
                // A short page means the server has nothing more, so load-more is turned off. For
                // example, with 7 items and PER_PAGE 10, no further onLoadMore request is made.
                if (arTrendingStatus.size < PER_PAGE)
                    pagination.setLoadMore(false)
                offset++
                if (from == 0) {
                    // Page 0 replaces the adapter contents, while later pages are appended below,
                    // so a refreshed view does not keep old rows.
                    adapterTrendingAdapter.addAll(getListAddedAd(arTrendingStatus))
                    // On the first page, load-more is set 500 ms later, on again only for a full
                    // page.
                    Handler().postDelayed({
                        pagination.setLoadMore(arTrendingStatus.size >= PER_PAGE)
                    }, 500)
                } else {
                    adapterTrendingAdapter.appendAll(getListAddedAd(arTrendingStatus))
                    pagination.setItemLoaded()
                }
            } else if (from == 0)
                noDataFound()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getListAddedAd(arData: java.util.ArrayList<GetAllStatus>): java.util.ArrayList<GetAllStatus> {
        // Inserts AD placeholders into the page list in place and returns the same list. A page
        // shorter than adsGap gets a single ad appended after its last status.
        if (arData.size < adsGap)
            arData.add(arData.size, GetAllStatus(type = ItemType.AD.ordinal)) // it will add ad at end
        else
            for (i in arData.indices) {
                if ((i + 1) % adsGap == 0)
                    arData.add(i, GetAllStatus(type = ItemType.AD.ordinal)) // adds an ad after every adsGap items
            }
        return arData
    }

    private fun onClickListener() {
        // tvUpload is registered twice; the second call only replaces the same listener.
        requireView().tvNoData.setOnClickListener(this)
        requireView().tvUpload.setOnClickListener(this)
        requireView().tvCategoryHeader.setOnClickListener(this)
        requireView().tvUpload.setOnClickListener(this)
        requireView().ivUploadStatus.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvUpload -> {
                if (AppGlobal.isNetworkConnected(activity!!)) {
                    if (pref.login)
                        mainActivity.chooseImage()
                    else
                        mainActivity.showLoginConfirm()
                } else
                    toast(resources.getString(R.string.msg_no_internet), true)
            }
            R.id.tvNoData -> {
                if (AppGlobal.isNetworkConnected(activity!!)) {
                    mainActivity.getCategoryAPI()
                } else
                    toast(resources.getString(R.string.msg_no_internet), true)
            }
            R.id.viewStatusImage -> {
                // The adapter stores each item's position in the view's tag, and the click reads
                // it from there.
                val pos = v.tag as Int
                // The pager gets the whole adapter list, ad placeholders included, converted by
                // mapToStatus, and opens at the status whose id matches the tapped one.
                val list = java.util.ArrayList<Any>()
                for (value in adapterTrendingAdapter.getAll())
                    list.add(value.mapToStatus())
                Log.e("NewList", list.toString())
                activity?.startActivity<FullImagePagerActivity>(
                    Constants.STATUS_DATA to list,
                    Constants.ARG_SELECTED_ID to adapterTrendingAdapter.list[pos].id,
                    Constants.ARG_TYPE to FragmentType.TRENDING.name
                )
            }
            R.id.tvCategoryHeader, R.id.ivUploadStatus -> {
                if (AppGlobal.isNetworkConnected(activity!!)) {
                    if (pref.login) {
                        // The global category and subcategory selections are cleared before a new
                        // upload starts choosing.
                        Constants.ADDIDLISTUNIQUE.clear()
                        Constants.ADDSUBCATIDLISTUNIQUE.clear()
                        mainActivity.chooseImage()
                    } else
                        mainActivity.showLoginConfirm()
                } else
                    toast(resources.getString(R.string.msg_no_internet), true)
            }
            R.id.ivMore -> {
                val pos = v.tag as Int
                val status = adapterTrendingAdapter.list[pos]
                // The menu is anchored to the tapped view, but it is built with the application
                // context from BaseUtils.
                val popupMenu = PopupMenu(BaseUtils.context, v)
                try {
                    // force the popup to show menu icons
                    for (field in popupMenu.javaClass.declaredFields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menu = field.get(popupMenu)
                            Class.forName(menu.javaClass.name).getMethod(
                                "setForceShowIcon",
                                Boolean::class.javaPrimitiveType!!
                            )
                                .invoke(menu, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                popupMenu.menuInflater.inflate(
                    R.menu.popup_report_menu,
                    popupMenu.menu
                )
                popupMenu.setOnMenuItemClickListener { item ->
                    when (item?.itemId) {
                        R.id.tvShareMenu -> {
                            // The MIME type comes from the file URL and decides the target file:
                            // statusType 1 writes to a new timestamped .png path, and any other
                            // type goes to the fixed video file.
                            val mimetype: String = MyFileUtils.getMimeType(status.thumbImage)
                            val statusType = AppGlobal.getStatusType(mimetype)
                            if (AppGlobal.isNetworkConnected(activity!!)) {
                                // download is assigned before the transfer starts so that
                                // onActivityResult can delete this file after the chooser closes.
                                download =
                                    File(Constants.DOWNLOADFILEURL + System.currentTimeMillis() + ".png")
                                // An empty last argument means plain share, which ends in the
                                // system chooser inside downloadFile.
                                downloadFile(
                                    status.thumbImage,
                                    if (statusType == 1)
                                        download
                                    else
                                        Constants.DOWNLOADVIDEOFILE, FragmentType.TRENDING.name, ""
                                )
                            } else
                                toast(resources.getString(R.string.msg_no_internet), true)
                        }

                        R.id.tvUploadMenu -> {
                            val mimetype: String = MyFileUtils.getMimeType(status.thumbImage)
                            val statusType = AppGlobal.getStatusType(mimetype)
                            if (AppGlobal.isNetworkConnected(activity!!)) {
                                if (pref.login) {
                                    Constants.ADDIDLISTUNIQUE.clear()
                                    Constants.ADDSUBCATIDLISTUNIQUE.clear()
                                    // Passing UPLOAD makes downloadFile open the image preview for
                                    // re-upload instead of sharing.
                                    downloadFile(
                                        status.thumbImage,
                                        if (statusType == 1) Constants.DOWNLOADFILE else Constants.DOWNLOADVIDEOFILE,
                                        FragmentType.TRENDING.name,
                                        SetasAndUpload.UPLOAD.name
                                    )
                                } else
                                    mainActivity.showLoginConfirm()
                            } else
                                toast(resources.getString(R.string.msg_no_internet), true)
                        }

                        R.id.tvReportMenu -> {
                            if (AppGlobal.isNetworkConnected(activity!!)) {
                                if (!pref.login) {
                                    mainActivity.showLoginConfirm()
                                } else {
                                    // Opening the sheet rebuilds the five options, all unselected,
                                    // and clears isReport, so each report starts with no choice
                                    // made.
                                    val dialog = BottomSheetDialog(activity!!)
                                    adapterReport = ReportAdapter(R.layout.list_item_report, clickReport)
                                    dialog.setContentView(R.layout.bottom_sheet)
                                    dialog.rvReport.layoutManager = GridLayoutManager(dialog.rvReport.context, 3)
                                    dialog.rvReport.adapter = adapterReport
                                    alReport.clear()
                                    isReport = false
                                    alReport.add(Report(1, "Spam", false))
                                    alReport.add(Report(2, "Hate Speech", false))
                                    alReport.add(Report(3, "Harassment", false))
                                    alReport.add(Report(4, "Fake News", false))
                                    alReport.add(Report(5, "Violence", false))

                                    adapterReport.addAll(alReport)
                                    dialog.tvCancel.setOnClickListener {
                                        dialog.dismiss()
                                    }
                                    dialog.tvSave.setOnClickListener {
                                        if (isReport) {
                                            // clickReport keeps at most one option flagged, so the
                                            // loop finds that one; the user's free text comes from
                                            // etReport.
                                            for ((index, data) in adapterReport.list.withIndex()) {
                                                if (data.isReport) {
                                                    reportIndex = index
                                                }
                                            }
                                            val statusId = status.id
                                            val reportAnswer = adapterReport.list[reportIndex].report
                                            val reportText = dialog.etReport.text.toString()
                                            reportApi(statusId, reportAnswer, reportText)
                                            // The confirmation toast is shown right away, without
                                            // waiting for the server's response to reportApi.
                                            toast(getString(R.string.report_send),false)
                                            dialog.dismiss()
                                        } else
                                            toast(getString(R.string.select_report),true)
                                    }
                                    dialog.show()
                                }
                            } else
                                toast(resources.getString(R.string.msg_no_internet), true)
                        }
                    }
                    // Returning true marks every menu click as handled, including ids that no
                    // branch matches.
                    true
                }
                popupMenu.show()
            }
        }
    }

    //download files
    private fun downloadFile(url: String, outputFile: File, fragType: String, uploadAndSetas: String) {
        // Shows the loader, streams the URL into outputFile on a background thread with doAsync,
        // and then acts on the UI thread according to fragType and uploadAndSetas. Every path
        // through the method hides the loader again.
        showLoader()
        doAsync {
            var stream: DataInputStream
            try {
                val u = URL(url)
                val c: URLConnection = u.openConnection()

                stream = DataInputStream(c.getInputStream())
                val fos = DataOutputStream(FileOutputStream(outputFile))
                try {
                    // Copies the whole response body to the file; the finally block closes both
                    // streams even when the copy fails partway.
                    stream.copyTo(fos)
                    fos.flush()
                } finally {
                    stream.close()
                    fos.close()
                }
            } catch (fne: FileNotFoundException) {
                fne.printStackTrace()
                uiThread { hideLoader(); toast(getString(R.string.something_wrong), true) }
                return@doAsync
            } catch (ioe: IOException) {
                ioe.printStackTrace()
                uiThread { hideLoader(); toast(getString(R.string.something_wrong), true) }
                return@doAsync
            }
            // Runs only when the download succeeded; a failure above shows an error instead.
            uiThread {
                hideLoader()
                // The file is shared through the app's FileProvider authority as a content URI, so
                // the receiving app reads it under FLAG_GRANT_READ_URI_PERMISSION instead of a raw
                // file path.
                val uri: Uri = FileProvider.getUriForFile(
                    BaseUtils.context,
                    "com.wa.utility.fileprovider", File(
                        outputFile.absolutePath
                    )
                )
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                //Share To Whatsapp
                if (fragType == FragmentType.WHATSAPP.name)
                    intent.setPackage("com.whatsapp")
                //every 10th share carries the store link
                Log.e("ShareLinkCount", pref.shareLink.toString())
                // The counter is reset to 0 when it reaches a multiple of 10 and then increased
                // after a launch succeeds. Starting from 0, the first share carries the link and
                // moves the counter to 1; counts 1 to 9 add no text; count 10 adds the link and
                // leads back to 1.
                if (pref.shareLink % 10 == 0) {
                    pref.shareLink = 0
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shared via: https://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName
                    )
                }
                // The MIME type is chosen from the URL, so the chooser offers apps for images or
                // for videos.
                if (AppGlobal.isImages(url))
                    intent.type = "image/*"
                else
                    intent.type = "video/*"
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    // The branches are checked in order: a WhatsApp fragment type sends directly,
                    // UPLOAD opens the preview, SETAS asks for the wallpaper, and anything else
                    // opens the chooser with request code 100.
                    when {
                        fragType == FragmentType.WHATSAPP.name -> {
                            startActivity(intent)
                        }
                        uploadAndSetas == SetasAndUpload.UPLOAD.name -> {
                            mainActivity.showImagePreview(
                                outputFile.toString(),
                                true
                            )
                        }
                        uploadAndSetas == SetasAndUpload.SETAS.name -> {
                            setAsConfirmWallpaper(
                                Constants.WALLPAPERDOWNLOADFILE.toString(),
                                FragmentType.TRENDING.name
                            )
                        }
                        else -> {
                            startActivityForResult(Intent.createChooser(intent, "Share"), 100)
                        }
                    }
                    // Any branch that does not throw counts as a share, including upload and
                    // set-as; a missing target app skips the increment.
                    pref.shareLink =
                        pref.shareLink + 1 //share count for the store link
                } catch (ex: ActivityNotFoundException) {
                    //e.g Whatsapp is not installed
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 100 is the share chooser started in downloadFile; when it closes, the file
        // saved in download is removed.
        if (requestCode == 100) {
            MyFileUtils.deleteFile(download.toString())
        }
    }

    //report api request
    private fun reportApi(statusId: Int, report: String, reportText: String) {
        // The request body holds the status id, the chosen option text and the optional free text,
        // all as strings keyed by resource names.
        val request = HashMap<String, String>().apply {
            put(getString(R.string.param_statusId), statusId.toString())
            put(getString(R.string.param_answer_option), report)
            put(getString(R.string.param_answer_text), reportText)
        }
        Log.e("REQUESTREPORT", request.toString())
        callApi(
            requestInterface.userReport(request),
            true
        )?.subscribe({
            onReportSuccess(it)
        }, { throwable -> onResponseFailure(throwable, true) })?.let {
            mCompositeDisposable.add(
                it
            )
        }
    }

    private fun onReportSuccess(response: BaseResponse<Any>?) {
        // The message is logged only when onStatusFalse returns true, that is, after it has
        // handled an unsuccessful response.
        if (onStatusFalse(response, true))
            Log.e("ReportSuccess", response?.message.toString())
    }

    override fun onLoadMore() {
        // from 1 makes setData append the page, and false skips the full-screen loader because
        // Pagination shows its own progress view.
        getAllStatus(1, false)
    }

    /**
     * Shows the grid and hides both empty-state views; setData calls it for every non-empty page.
     */
    private fun dataFound() {
        requireView().rvTrending.visibility = View.VISIBLE
        requireView().tvNoData.visibility = View.GONE
        requireView().tvUpload.visibility = View.GONE
    }

    /**
     * Used only when the first page is empty; tvNoData and tvUpload become visible, and tapping
     * them reloads categories or starts an upload.
     */
    private fun noDataFound() {
        requireView().rvTrending.visibility = View.GONE
        requireView().tvNoData.visibility = View.VISIBLE
        requireView().tvUpload.visibility = View.VISIBLE
    }

    val clickReport = View.OnClickListener {
        when (it.id) {
            R.id.tvReportBottomSheet -> {
                // Keeps a single choice: every report is cleared before the tapped one is flagged.
                // isReport stays true until the report sheet opens again.
                isReport = true
                // The report adapter stores each option's position in its tag, and that position
                // indexes adapterReport.list.
                val pos = it.tag as Int
                for (report in adapterReport.list)
                    report.isReport = false

                adapterReport.list[pos].isReport = true
                // A full refresh redraws all options, so the previously flagged one shows as
                // cleared.
                adapterReport.notifyDataSetChanged()
            }
        }
    }

}
