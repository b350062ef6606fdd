/*
 * Shows the user's own statuses in a three-column paged grid with ad cells mixed in, and lets the
 * user open, share or delete each one. The first page is requested during setup, and later pages
 * come through onLoadMore when Pagination asks for them. Each response goes through setData, which
 * adds ad markers with getListAddedAd and then fills or extends the adapter, while the shared
 * offset counter tracks the page index. Entries leave the list in two ways: an RxBus Bundle
 * carrying "delete" and "id", or a confirmed popup delete whose server success removes them by id.
 * Sharing downloads the file on a background thread and then opens a chooser through a
 * FileProvider URI, and onActivityResult removes the file held in download.
 */
package com.wa.utility.ui.mystatus

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.GetAllStatus
import com.wa.utility.database.mapToStatus
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType
import com.wa.utility.utils.MyFileUtils
import com.wa.utility.utils.PER_PAGE
import com.wa.utility.utils.Pagination
import com.wa.utility.utils.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import kotlinx.android.synthetic.main.activity_my_status.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class MyStatusActivity : BaseActivity(), View.OnClickListener, Pagination.OnLoadMore {
    /**
     * Request code for the share activities started in downloadFile, so that onActivityResult can
     * recognise their return.
     */
    val REQUEST_CODE = 101
    /**
     * Set on every share; being lateinit, it is checked with isInitialized before onActivityResult
     * deletes it.
     */
    internal lateinit var download: File
    lateinit var adapterMyStatus: AdapterMyStatus
    private lateinit var pagination: Pagination
    /**
     * Page index sent to the server as the pageSize parameter; setData raises it once per
     * non-empty page, and nothing here resets it.
     */
    private var offset: Int = 0
    var gridManager: GridLayoutManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_status)
        init()
        onClickListner()
    }

    private fun init() {
        ivBack.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.my_status)
        // Only the first request depends on the network check; the grid, adapter and pagination
        // are set up either way.
        if (AppGlobal.isNetworkConnected(this))
            getMyStatus(0, true)
        else {
            toast(resources.getString(R.string.msg_no_internet), true)
        }

        adapterMyStatus = AdapterMyStatus(R.layout.list_item_home_status_changed, this)
        gridManager = GridLayoutManager(BaseUtils.context, 3)
        rvViewedStatus.layoutManager = gridManager
        rvViewedStatus.adapter = adapterMyStatus
        // Regular status cells fill one of the three columns, and ad cells take the whole row.
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterMyStatus.getItemViewType(position)) {
                    adapterMyStatus.viewTypeItem -> 1
                    adapterMyStatus.viewTypeAd -> 3
                    else -> 1
                }
            }
        }

        pagination = Pagination(rvViewedStatus, this@MyStatusActivity)
        pagination.setPaginationListener()
        pagination.setProgressView(aviPage = aviPage)


        // Removes the first adapter entry whose id matches the broadcast id, and switches to the
        // empty view once only ad entries remain; the subscription is held in
        // mCompositeDisposable.
        mCompositeDisposable.add(
                RxBus.listen<Bundle>(Bundle::class.java)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({ data ->
                            if (data.containsKey("delete") && data.containsKey("id")) {
                                val id = data.getInt("id")
                                var updatePos: Int = -1
                                for (i in (0 until adapterMyStatus.getAll().size)) {
                                    val status = adapterMyStatus.getAll()[i]
                                    if (status.id == id) {
                                        updatePos = i
                                        break
                                    }
                                }
                                if (updatePos != -1) adapterMyStatus.removeAt(updatePos)

                                // Ad markers alone do not count as data, so a list holding only
                                // ads is shown as empty.
                                if (adapterMyStatus.getAll().filter {
                                            it.type ==ItemType.ITEM.ordinal
                                        }.isEmpty())
                                    noDataFound()
                            }
                        }, { RxJavaPlugins.onError(it) })
        )
    }

    private fun onClickListner() {
        ivBack.setOnClickListener(this)
    }

    /**
     * from is 0 for the first page, which fills the adapter, and 1 for later pages, which append.
     * The limit is PER_PAGE and the page index is offset. If callApi returns null, nothing is
     * subscribed.
     */
    private fun getMyStatus(from: Int, doShowLoader: Boolean) {
        val map = HashMap<String, String>()
        map[getString(R.string.param_image)] = "0"
        map[getString(R.string.param_limit)] = PER_PAGE.toString()
        map[getString(R.string.param_pageSize)] = offset.toString()
        val observableCall = requestInterface.getUserStatus(map)
        val ob = callApi<BaseResponse<ArrayList<GetAllStatus>>>(observableCall, doShowLoader)
        ob?.let {
            val disposable = ob.subscribe({ resp ->
                AppLogger.d(TAG, resp.toString())
                Log.e("HomePage", resp.data.toString())
                onGetStatusSuccess(resp, from, doShowLoader)
            }, { error -> onResponseFailure(error, doShowLoader) })
            disposable?.let { mCompositeDisposable.add(disposable) }
        }

    }

    private fun onGetStatusSuccess(resp: BaseResponse<ArrayList<GetAllStatus>>, from: Int, doShowLoader: Boolean) {
        // When onStatusFalse reports an unsuccessful status, the adapter and paging state stay
        // unchanged.
        if (onStatusFalse(resp, doShowLoader)) {
            return
        }
        Log.e("MyStatus", resp.data.toString())
        setData(resp.data, from)
    }

    /**
     * setItemLoaded runs first so the paging loader clears even for an empty page. An empty or
     * null result shows the empty view only on the first page; an empty later page leaves the list
     * as it is. A page shorter than PER_PAGE turns load-more off. Any exception is only printed.
     */
    private fun setData(arMyStatus: ArrayList<GetAllStatus>?, from: Int) {
        try {
            pagination.setItemLoaded()
            if (arMyStatus != null && arMyStatus.isNotEmpty()) {
                dataFound()
                pagination.setItemLoaded()
                if (arMyStatus.size < PER_PAGE) {
                    pagination.setLoadMore(false)
                }
                offset++
                if (from == 0) {
                    adapterMyStatus.addAll(getListAddedAd(arMyStatus))
                    // After the first page is shown, paging is set half a second later, on again
                    // only for a full page.
                    Handler().postDelayed({
                        pagination.setLoadMore(arMyStatus.size >= PER_PAGE)
                    }, 500)
                } else {
                    adapterMyStatus.appendAll(getListAddedAd(arMyStatus))
                    pagination.setItemLoaded()
                }
            } else if (from == 0) {
                noDataFound()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Changes the given list in place. Suppose adsGap were 4. A 3-item page gets one ad appended,
     * giving 4 entries. An 8-item page gets ads inserted at index 3 and then at index 7, giving
     * i0,i1,i2,AD,i3,i4,i5,AD,i6,i7. The loop range is fixed at the starting size, so the inserts
     * do not lengthen it and no ad is added after the last item.
     */
    private fun getListAddedAd(arData: ArrayList<GetAllStatus>): ArrayList<GetAllStatus> {
        if (arData.size < adsGap) {
            arData.add(arData.size, GetAllStatus(type = ItemType.AD.ordinal))
        } else {
            for (index in 0 until arData.size) {
                if ((index + 1) % adsGap == 0) {
                    arData.add(index, GetAllStatus(type = ItemType.AD.ordinal))
                }
            }
        }
        return arData
    }

    /**
     * Called by Pagination near the list end; it fetches the next page without the full-screen
     * loader.
     */
    override fun onLoadMore() {
        getMyStatus(1, false)
    }

    private fun dataFound() {
        rvViewedStatus.visibility = View.VISIBLE
        tvNoData.visibility = View.GONE
    }

    private fun noDataFound() {
        rvViewedStatus.visibility = View.GONE
        tvNoData.visibility = View.VISIBLE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivMore -> {
                // The view tag is read as the entry's position in adapterMyStatus.list, and later
                // menu actions index by it.
                val pos = v.tag as Int
                val popup = PopupMenu(BaseUtils.context, v)
                // Force the popup menu to show item icons
                try {
                    // If the mPopup field or its setForceShowIcon method cannot be reached, the
                    // error is printed and the menu shows without icons.
                    for (field in popup::class.java.declaredFields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field.get(popup)
                            val classPopupHelper = Class.forName(menuPopupHelper.javaClass.name)
                            val setForceIcons = classPopupHelper.getMethod("setForceShowIcon", Boolean::class.javaPrimitiveType)
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                popup.menuInflater.inflate(R.menu.popup_menu_my_status, popup.menu)
                popup.setOnMenuItemClickListener { item ->
                    when (item?.itemId) {
                        R.id.tvShareMenu -> {
                            // A status type of 1 is treated as an image and saved to a timestamped
                            // .png, while any other type goes to the single
                            // Constants.DOWNLOADVIDEOFILE. Both WhatsApp-only and set-as are off
                            // here, so the general chooser opens.
                            val mimeType = MyFileUtils.getMimeType(adapterMyStatus.list[pos].thumbImage)
                            val statusType: Int = AppGlobal.getStatusType(mimeType)
                            // The timestamp gives each shared image its own file. download is
                            // assigned even for videos, so onActivityResult deletes this path in
                            // that case too.
                            download = File(Constants.DOWNLOADFILEURL + System.currentTimeMillis() + ".png")
                            downloadFile(adapterMyStatus.list[pos].thumbImage,
                                    if (statusType == 1) download else Constants.DOWNLOADVIDEOFILE, false, false)
                        }
                        R.id.tvDeleteMenu -> {
                            var listener: BaseActivity.OnOkClick = object : BaseActivity.OnOkClick {
                                override fun onDialogClick() {
                                    // The entry leaves the list only once the server has deleted it.
                                    deleteStatus(adapterMyStatus.list[pos].id)

                                }
                            }
                            var deleteMsg = this@MyStatusActivity.resources.getString(R.string.are_you_sure_you_want_to_delete)
                            var delete = this@MyStatusActivity.resources.getString(R.string.delete)
                            commonConfirmDialogWithButtons(this@MyStatusActivity, listener, deleteMsg, delete, getString(R.string.cancel), false, false)
                            // The popup closes as soon as the confirm dialog is shown; the
                            // deletion itself waits for the dialog's OK.
                            popup.dismiss()
                        }
                    }
                    true
                }
                popup.show()
            }
            R.id.viewStatusImage -> {
                // Every adapter entry, ad markers included, is mapped with mapToStatus. The pager
                // receives that list, the selected entry's id and the MYSTAUS type.
                val position=v.tag as Int
                var arrListStatus: ArrayList<Any> = ArrayList()
                adapterMyStatus.getAll().forEach {
                    arrListStatus.add(it.mapToStatus())
                }
                val pairArr = arrayOf(Constants.STATUS_DATA to arrListStatus, Constants.ARG_SELECTED_ID to adapterMyStatus.list[position].id, Constants.ARG_TYPE to FragmentType.MYSTAUS.name)
                startActivity<FullImagePagerActivity>(*pairArr)
           }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A recreated activity has no share file of its own to remove.
        if (requestCode == REQUEST_CODE && ::download.isInitialized) {
            MyFileUtils.deleteFile(download.toString())
        }
    }

    /**
     * The loader is shown on the calling thread and the copy runs in anko's doAsync, and the
     * finally block closes both streams once the copy is attempted. On FileNotFoundException or
     * IOException the loader is hidden, a toast is shown and no intent is sent; other exceptions
     * are not caught here.
     */
    internal fun downloadFile(url: String, outputFile: File, isWhatsShare: Boolean, isSetas: Boolean) {
        showLoader()
        doAsync {
            try {
                val u = URL(url)
                val uc = u.openConnection()
                val inStream = DataInputStream(uc.getInputStream())
                val fos = DataOutputStream(FileOutputStream(outputFile))
                try {
                    inStream.copyTo(fos)
                    fos.flush()
                } finally {
                    inStream.close()
                    fos.close()
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                uiThread { hideLoader(); toast(getString(R.string.something_wrong), true) }
                return@doAsync
            } catch (e: IOException) {
                e.printStackTrace()
                uiThread { hideLoader(); toast(getString(R.string.something_wrong), true) }
                return@doAsync
            }
            uiThread {
                hideLoader()
                // The authority string has to match the FileProvider declared for the app, or
                // getUriForFile throws.
                val uri = FileProvider.getUriForFile(
                        BaseUtils.context,
                        "com.wa.utility.fileprovider",
                        File(outputFile.absolutePath))
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                if (isWhatsShare) {
                    shareIntent.setPackage("com.whatsapp")
                }
                // The store link is attached when the counter is a multiple of ten. Starting from
                // 0, the first share carries it, resets the counter to 0 and then raises it to 1.
                // Shares at counts 1 to 9 carry no link, and the share at 10 carries it again.
                if ((pref.shareLink % 10) == 0) {
                    pref.shareLink = 0
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Shared via: https://play.google.com/store/apps/details?id=" + packageName)
                }
                // The MIME type here is chosen from the URL through AppGlobal.isImages, not from
                // the statusType worked out in the menu.
                shareIntent.setType((if (AppGlobal.isImages(url)) "image/*" else "video/*"))
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    if (isWhatsShare)
                        startActivityForResult(shareIntent, REQUEST_CODE)
                    else if (isSetas)
                        // The set-as path passes Constants.WALLPAPERDOWNLOADFILE rather than
                        // outputFile, and shareIntent is not used.
                        setAsConfirmWallpaper(Constants.WALLPAPERDOWNLOADFILE.toString(), FragmentType.MYSTAUS.name)
                    else
                        startActivityForResult(Intent.createChooser(shareIntent, "Share"), REQUEST_CODE)
                    // The counter only advances when the start call did not throw. An
                    // ActivityNotFoundException is swallowed and leaves both the counter and the
                    // file unchanged.
                    pref.shareLink++

                } catch (e: ActivityNotFoundException) {

                }
            }
        }
    }

    /**
     * Sends the status id with the loader shown, and passes a successful response on to
     * onDeleteSuccess together with the same id.
     */
    internal fun deleteStatus(statusId: Int) {
        val map = HashMap<String, Int>()
        map[getString(R.string.param_statusId)] = statusId
        val observableCall = requestInterface.deleteStatus(map)
        val ob = callApi<BaseResponse<Any>>(observableCall, true)
        ob?.let {
            val disposable = ob.subscribe({ resp ->
                AppLogger.d(TAG, resp.toString())
                Log.e("HomePage", resp.data.toString())
                onDeleteSuccess(resp, statusId)
            }, { error -> onResponseFailure(error, true) })
            disposable?.let { mCompositeDisposable.add(disposable) }
        }

    }

    private fun onDeleteSuccess(resp: BaseResponse<Any>?, id: Int) {
        if (onStatusFalse(resp, true)) {
            return
        }
        Log.e("DeleteSuccess", resp?.data.toString())
        // The deleted item is found by id, since the list may have changed while the call ran.
        adapterMyStatus.getAll().removeAll { it.id == id }
        // A full refresh is used because removeAll may drop any number of rows at positions that
        // are not tracked.
        adapterMyStatus.notifyDataSetChanged()
        // As in the RxBus path, a list left with only ad markers shows the empty view.
        if (adapterMyStatus.getAll().filter {
                    it.type ==ItemType.ITEM.ordinal
                }.isEmpty()) {
            noDataFound()
        }


    }

}
