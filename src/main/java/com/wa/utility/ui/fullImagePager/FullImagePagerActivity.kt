/*
 * Shows a swipeable full-screen pager of statuses passed in through the launching intent, and lets
 * the user delete, like, share, download or set the current one as wallpaper. init reads the
 * settings and extras, keeps only entries whose type is ItemType.ITEM, fills ImageViewPagerAdapter
 * and jumps to the selected id. Each action in onClick works on the page shown at that moment.
 * Server calls go through callApi with RxJava subscriptions kept in mCompositeDisposable.
 * Downloads run on a background thread via doAsync and return to the UI thread to build a share
 * intent, and deletions and like changes are broadcast through RxBus in a Bundle built by notify.
 */
package com.wa.utility.ui.fullImagePager

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.viewpager2.widget.ViewPager2
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.LikeStatus
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.status.ImageViewPagerAdapter
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType
import com.wa.utility.utils.MyFileUtils
import com.wa.utility.utils.RxBus
import com.wa.utility.utils.SetasAndUpload
import io.reactivex.functions.Consumer
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_full_image_pager.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Covers deprecated platform calls used below, such as getSerializableExtra,
 * startActivityForResult and onActivityResult.
 */
@Suppress("DEPRECATION")
class FullImagePagerActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only in the ivShare branch, and deleted in onActivityResult once the share chooser
     * started with request code 100 returns.
     */
    private lateinit var download: File
    /**
     * Id of the status to open first; stays 0 when the extra is absent.
     */
    private var selectedId = 0
    private lateinit var imageViewPagerAdapter: ImageViewPagerAdapter
    /**
     * Name of a FragmentType that picks the branch for delete, share, set-as and direct messaging
     * share; stays empty when the extra is absent.
     */
    private var type = ""
    private var arStatusData: ArrayList<Status> = arrayListOf()
    /**
     * Number of page selections between onForwordClick calls; 10 unless the settings map holds
     * "fs_after_status".
     */
    private var fs_after_status = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_image_pager)
        init()
        // Only ivBackView is registered here; onClick also handles other ids whose listeners are
        // set outside this method.
        onClickListner()
    }

    fun init() {
        // The setting is parsed with toInt, so a non-numeric value throws here.
        pref.getSettingsData()?.get("fs_after_status")?.let {
            fs_after_status = it.toInt()
        }

        if (intent.hasExtra(Constants.ARG_TYPE)) {
            // The !! throws if the extra exists but holds null.
            type = intent.getStringExtra(Constants.ARG_TYPE)!!
        }
        if (intent.hasExtra(Constants.ARG_SELECTED_ID)) {
            selectedId = intent.getIntExtra(Constants.ARG_SELECTED_ID, 0)
        }

        if (intent.hasExtra(Constants.STATUS_DATA)) {
            arStatusData = intent.getSerializableExtra(Constants.STATUS_DATA) as ArrayList<Status>
        }
        imageViewPagerAdapter = ImageViewPagerAdapter(this, this, type)
        val filterList = arrayListOf<Status>()
        // Entries of other types are dropped, so pager positions differ from positions in
        // arStatusData; the start page is therefore found by id, not by index.
        arStatusData.forEach {
            if (it.type == ItemType.ITEM.ordinal) {
                filterList.add(it)
            }
        }
        imageViewPagerAdapter.addAll(filterList)
        vpImage.adapter = imageViewPagerAdapter

        // indexOfFirst gives -1 when no entry has selectedId; ViewPager2 clamps the index into
        // range, and false jumps without a scroll animation.
        val currentIndex = imageViewPagerAdapter.list.indexOfFirst { it.id == selectedId }

        vpImage.setCurrentItem(currentIndex, false)

        vpImage.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (AppGlobal.isNetworkConnected(this@FullImagePagerActivity)) {

                    // The counter lives in pref, so it carries over between openings of this
                    // screen, and it only grows while a network is connected. With fs_after_status
                    // 10, selections 1 to 9 do nothing, 10 calls onForwordClick, 11 calls it again
                    // and resets to 0.
                    pref.adsCount += 1
                    if (pref.adsCount >= fs_after_status) {
                        if (pref.adsCount == fs_after_status) {
                            onForwordClick {}
                        } else {
                            onForwordClick {}
                            pref.adsCount = 0
                        }
                    }
                }
                Log.e("AdsCount", pref.adsCount.toString())
            }
        })

    }

    private fun onClickListner() {

        ivBackView.setOnClickListener(this)
    }

    /**
     * Used by onClick; the adapter must hold at least one item, since even a back tap calls this
     * first.
     */
    fun getItem(): Status {
        return imageViewPagerAdapter.getItem(vpImage.currentItem)
    }

    override fun onClick(view: View?) {
        // Captured at tap time, so the dialog callback acts on the status that was shown when the
        // button was pressed.
        val selectedItem  = getItem()
        when (view?.id) {
            R.id.ivDelete -> {
                commonConfirmDialog(this, object : OnOkClick {
                    override fun onDialogClick() {
                        // Own statuses are deleted on the server and removed from the pager later
                        // in onDeleteSuccess; others are marked not downloaded in the local
                        // database, cleaned from the folder, broadcast and removed at once.
                        if (type == FragmentType.MYSTAUS.name) {
                            deleteStatus(selectedItem.id)
                        } else {
                            recoverDataBase.recoverDao().updateStatus(false, selectedItem.downloadTime, selectedItem.id)
                            AppGlobal.deleteStatusFromFolder()
                            notify("delete",selectedItem.id)
                            imageViewPagerAdapter.removeAt(vpImage.currentItem)
                        }

                        Log.e(
                            "AdapterListSize",
                            (imageViewPagerAdapter.getAll().size - 1).toString() + " == " + vpImage.currentItem
                        )
                        // Closes the screen when the last page was removed in the local branch;
                        // the server branch does its own check after the response.
                        if (imageViewPagerAdapter.getAll().size == 0) {
                            finish()
                        }
                    }
                }, getString(R.string.are_you_sure_you_want_to_delete), false, false)
            }

            R.id.ivLike -> {
                if (AppGlobal.isNetworkConnected(this)) {
                    if (pref.login) {
                        // Toggle: a current value of 1 sends 0, any other value sends 1.
                        if (selectedItem.isLike == 1) {
                            likeStatus(selectedItem.id, 0)
                        } else {
                            likeStatus(selectedItem.id, 1)
                        }
                    } else {
                        showLoginConfirm()
                    }
                } else {
                    toast(resources.getString(R.string.msg_no_internet), true)
                }
            }

            R.id.ivSetUs -> {
                // Items not yet downloaded are fetched into WALLPAPERDOWNLOADFILE first;
                // downloaded ones are already local and are passed by name.
                if (type != FragmentType.DOWNLOAD.name) {
                    if (AppGlobal.isNetworkConnected(this)) {
                        downloadFile(selectedItem.status_name, Constants.WALLPAPERDOWNLOADFILE,
                            SetasAndUpload.SETAS.name, false)
                    } else {
                        toast(resources.getString(R.string.msg_no_internet), true)
                    }
                } else {
                    setAsConfirmWallpaper(selectedItem.status_name,FragmentType.DOWNLOAD.name)
                }

            }
            R.id.ivShare -> {

                val contentType = MyFileUtils.getMimeType(selectedItem.status_name)
                val statusType = AppGlobal.getStatusType(contentType)

                // A timestamp name keeps each share file distinct; it is only used when statusType
                // is 1, otherwise DOWNLOADVIDEOFILE is the target.
                download =
                    File(Constants.DOWNLOADFILEURL + System.currentTimeMillis() + ".png")
                // Trending and own statuses are remote URLs that must be fetched before sharing;
                // other types are shared from local storage by AppGlobal.shareImage.
                if (type == FragmentType.TRENDING.name || type == FragmentType.MYSTAUS.name) {
                    if (AppGlobal.isNetworkConnected(this)) {
                        downloadFile(selectedItem.status_name, if (statusType == 1) download else Constants.DOWNLOADVIDEOFILE,
                            "", false)
                    } else {
                        toast(resources.getString(R.string.msg_no_internet), true)
                    }
                } else {
                    AppGlobal.shareImage(selectedItem.status_name, this, selectedItem.mediaType,
                        selectedItem.status_type, type)
                }

            }
            R.id.ivDownload -> {
                // The toast is shown before the database write, which runs on a background thread.
                Toast.makeText(this, getString(R.string.download_success), Toast.LENGTH_SHORT).show()
                doAsync {
                    recoverDataBase.recoverDao().updateStatus(true, System.currentTimeMillis().toString(), selectedItem.id)
                }
            }
            R.id.ivWhatsApp -> {
                if (type == FragmentType.TRENDING.name || type == FragmentType.MYSTAUS.name) {
                    val statusType = AppGlobal.getStatusType(MyFileUtils.getMimeType(selectedItem.status_name))
                    if (AppGlobal.isNetworkConnected(this)) {
                        downloadFile(selectedItem.status_name,
                            if (statusType == 1) Constants.DOWNLOADFILE else Constants.DOWNLOADVIDEOFILE,
                            "", true)
                    } else {
                        toast(resources.getString(R.string.msg_no_internet), true)
                    }
                } else {
                    // Non-remote statuses are read from ROOT_FILE_PATH plus the status name.
                    val uri = Uri.parse(File(Constants.ROOT_FILE_PATH + selectedItem.status_name).absolutePath)
                    val shareIntent = Intent(Intent.ACTION_SEND)
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri)
                    // The promotional text is added when the counter is 0 and the counter then
                    // restarts from 0, so with successful shares it appears on the first one and
                    // then every tenth.
                    if (pref.shareLink % 10 == 0) {
                        pref.shareLink = 0
                        shareIntent.putExtra(
                            Intent.EXTRA_TEXT,
                            "Shared via: https://play.google.com/store/apps/details?id=" + this.packageName
                        )
                    }
                    shareIntent.setPackage("com.whatsapp")
                    shareIntent.setType("image/*")
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)


                    try {
                        startActivity(shareIntent)
                        // The counter grows only when the target activity started without
                        // throwing.
                        pref.shareLink += 1
                    } catch (ex: ActivityNotFoundException) {
                        // No app can handle the share intent
                    }
                }

            }
            R.id.ivBackView -> {
                finish()
            }

        }
    }

    /**
     * Here type is the like value, 1 or 0, and shadows the class field.
     */
    private fun likeStatus(id: Int, type: Int) {
        val hashMap = HashMap<String, String>()
        hashMap[getString(R.string.param_statusId)] = id.toString()
        hashMap[getString(R.string.param_is_like)] = type.toString()
        // When callApi returns null nothing is sent or subscribed.
        callApi(
            requestInterface.likeStatus(hashMap),
            false
        )?.let {
            val disposable = it.subscribe(
                Consumer {
                    AppLogger.d(TAG, it.toString())
                    Log.e("HomePage", it.data.toString())
                    onLikeSuccess(it)
                },
                Consumer {
                    onResponseFailure(it, true)
                }
            )

            // Kept in mCompositeDisposable so it can be disposed together with the other requests.
            mCompositeDisposable.add(disposable)
        }
    }

    private fun onLikeSuccess(resp: BaseResponse<LikeStatus>) {
        // A true result means the response was rejected and already handled, so the page is left
        // unchanged.
        if (onStatusFalse(resp, false)) {
            return
        }
        resp.data?.let {
            // The server's is_like is written into the item on the current page, and the broadcast
            // carries the status_id from the response.
            val item = imageViewPagerAdapter.getItem(vpImage.currentItem)
            item.isLike = it.is_like
            imageViewPagerAdapter.update(vpImage.currentItem, item)
            notify("like",it.status_id,item.isLike)
        }

    }

    /**
     * Shows the loader, copies fileURL into outputFile off the main thread, then builds an
     * ACTION_SEND intent on the UI thread. isWhatsapp starts it directly with a fixed package,
     * SETAS goes to setAsConfirmWallpaper, and any other case opens a chooser with request code
     * 100 so onActivityResult deletes the temporary file.
     */
    private fun downloadFile(fileURL: String, outputFile: File, isSetAs: String, isWhatsapp: Boolean) {
        showLoader()
        doAsync {
            try {
                val url = URL(fileURL)
                val uCon = url.openConnection()
                // use closes both streams even when the copy throws.
                DataInputStream(uCon.getInputStream()).use { input ->
                    DataOutputStream(FileOutputStream(outputFile)).use { fos ->
                        input.copyTo(fos)
                        fos.flush()
                    }
                }
                Log.e(TAG, "imagepath: $outputFile")

                uiThread {
                    hideLoader()
                    // A FileProvider URI plus FLAG_GRANT_READ_URI_PERMISSION lets the receiving
                    // app read the private file; the authority string must match the provider
                    // declared for the app.
                    val imageUri = FileProvider.getUriForFile(
                        BaseUtils.context, "com.wa.utility.fileprovider",
                        File(outputFile.absolutePath)
                    )
                    val share = Intent(Intent.ACTION_SEND)
                    share.putExtra(Intent.EXTRA_STREAM, imageUri)
                    if (isWhatsapp) {
                        share.setPackage("com.whatsapp")
                    }
                    Log.e("ShareLinkCount", pref.shareLink.toString())
                    if (pref.shareLink % 10 == 0) {
                        pref.shareLink = 0
                        share.putExtra(
                            Intent.EXTRA_TEXT,
                            "Shared via: https://play.google.com/store/apps/details?id=" + this@FullImagePagerActivity.packageName
                        )
                    }

                    // The MIME type is chosen from the source URL, not from the written file.
                    if (AppGlobal.isImages(fileURL)) {
                        share.type = "image/*"
                    } else {
                        share.type = "video/*"
                    }
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    try {
                        if (isWhatsapp) {
                            startActivity(share)
                        } else {
                            if (isSetAs == SetasAndUpload.SETAS.name) {
                                // For set-as the caller passes WALLPAPERDOWNLOADFILE as
                                // outputFile, so this reads the file just written.
                                setAsConfirmWallpaper(Constants.WALLPAPERDOWNLOADFILE.toString(),FragmentType.TRENDING.name)
                            } else {
                                startActivityForResult(
                                    Intent.createChooser(
                                        share,
                                        "Share"
                                    ), 100
                                )
                            }


                        }
                        // Counted after any of the three branches, using the same every-tenth rule
                        // as the direct share in onClick.
                        pref.shareLink += 1
                    } catch (ex: ActivityNotFoundException) {
                        // No app can handle the share intent
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure while connecting or copying hides the loader and shows a generic
                // message.
                uiThread { hideLoader(); toast(getString(R.string.something_wrong), true) }
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 100 matches the chooser's request code; the file is deleted whatever the result code.
        if (requestCode == 100) {
            MyFileUtils.deleteFile(download.toString())
        }
    }




    /**
     * The vararg lets callers omit the like value. For example, notify("like", 5, 1) publishes
     * id=5, like=true and is_like=1, while notify("delete", 5) publishes only id=5 and
     * delete=true.
     */
    private fun notify(type: String, statusId: Int, vararg isLike: Int) {
        val args = Bundle().apply {
            putInt("id", statusId)
            putBoolean(type, true)
            if (isLike.isNotEmpty()){
                putInt("is_like", isLike[0])
            }
        }
        RxBus.publish(args)
    }

    /**
     * Unlike likeStatus, this map sends the id as an Int.
     */
    private fun deleteStatus(id: Int) {
        val hashMap = HashMap<String, Int>()
        hashMap[getString(R.string.param_statusId)] = id

        callApi(requestInterface.deleteStatus(hashMap), true)?.let {
            val disposable = it.subscribe(
                {
                    AppLogger.d(TAG, it.toString())
                    Log.e("HomePage", it.data.toString())
                    onDeleteSuccess(it,id)
                },
                {
                    onResponseFailure(it, true)
                }
            )
            mCompositeDisposable.add(disposable)
        }
    }

    /**
     * Removes the page current when the response arrives, then closes the screen once no items
     * remain.
     */
    private fun onDeleteSuccess(resp: BaseResponse<Any>,statusId: Int) {
        if (onStatusFalse(resp, true)) {
            return
        }

        Log.e("DeleteSuccess", resp.data.toString())
        notify("delete",statusId)
        imageViewPagerAdapter.removeAt(vpImage.currentItem)
        if (imageViewPagerAdapter.getAll().size == 0) {
            finish()
        }
    }



}
