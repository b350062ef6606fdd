/*
 * Hosts the app's home screen: a bottom-navigation bar over a NavHostFragment, a side drawer for
 * login and account actions, and the flow for picking and uploading a photo or video status. On
 * creation it clears old status files, shows one-time tap-target hints, and copies image and video
 * files from the external-storage .Statuses folder into /RecoverData while recording each new one
 * in the recover database. Tab changes go through the navigate methods, which keep navigationKey,
 * the toolbar title and navController in step. An upload runs as chooseImage, then
 * onActivityResult, then showImagePreview, then getCategoryAPI, then a category sheet, then
 * uploadPhoto; it shares filepath, statustype and the Constants id lists along the way.
 */
package com.wa.utility.ui.main

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.setupWithNavController
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.getkeepsafe.taptargetview.TapTarget
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.CategoryList
import com.wa.utility.database.SpinnerData
import com.wa.utility.database.Status
import com.wa.utility.ui.autoresponse.RulesActivity
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.login.LoginActivity
import com.wa.utility.ui.mystatus.CategoryDataFragment
import com.wa.utility.ui.mystatus.MyStatusActivity
import com.wa.utility.ui.profile.ProfileActivity
import com.wa.utility.ui.trending.AdapterCategoryChange
import com.wa.utility.ui.video.VideoActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.Constants
import com.wa.utility.utils.ImageUriHelper
import com.wa.utility.utils.MyFileUtils
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.dialog_image_preview.*
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.share
import org.jetbrains.anko.startActivity

class MainActivity : BaseActivity(), View.OnClickListener {


    /**
     * Created in init with the category list item layout.
     */
    private lateinit var adapterListCategoryChange: AdapterCategoryChange
    /**
     * Spinner adapter built over alDataSpin, so changes to that list are what the adapter reads.
     */
    private lateinit var customAdapter: CustomSpinnerAdapter
    /**
     * Upload "type" form value. It is "image" or "video" once a suffix matches, and stays empty
     * until then.
     */
    private var statustype: String = ""

    private lateinit var navHost: NavHostFragment
    private lateinit var navController: NavController
    private val alDataSpin: ArrayList<SpinnerData> = ArrayList()


    /**
     * Request code passed to startActivityForResult in chooseImage and matched again in
     * onActivityResult.
     */
    private val requestUploadPhoto: Int = 101
    /**
     * Absolute path of the media chosen for upload. It is set by onActivityResult or by
     * showImagePreview when isOutUpload is true; an empty string makes uploadPhoto do nothing.
     */
    private var filepath: String = ""

    /**
     * When true and the first-home hint has already been shown, init navigates to the home tab.
     */
    private var isFirstOpenApp: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
        onClickListner()

    }

    /**
     * Routes every drawer and toolbar control to onClick; a view registered twice still keeps a
     * single listener.
     */
    private fun onClickListner() {
        ivMenu.setOnClickListener(this)
        ivProfile.setOnClickListener(this)
        clAutoRespose.setOnClickListener(this)
        ivWhatsApp.setOnClickListener(this)
        clMyStatus.setOnClickListener(this)
        clLogin.setOnClickListener(this)
        clMyStatus.setOnClickListener(this)
        ivShare.setOnClickListener(this)


    }

    override fun onDestroy() {
        // Reset before teardown so the next init on this instance sends the user home again.
        isFirstOpenApp = true
        super.onDestroy()
    }


    private fun init() {

        // Runs first so old status files are cleared before status() scans for new ones.
        AppGlobal.deleteStatusFromFolder()

        customAdapter = CustomSpinnerAdapter(this@MainActivity, alDataSpin)
        adapterListCategoryChange = AdapterCategoryChange(R.layout.list_item_category, this)
        // Fetches the host fragment from the layout; this cast fails if nav_host_fragment is some
        // other fragment type.
        navHost = supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)


        val navView = bottom_nav_view
        // This must come before navSetTitle. setupWithNavController installs the bar's
        // item-selected listener, and navSetTitle later replaces it with the custom handler that
        // also sets titles and shows hints.
        navView.setupWithNavController(navController)

        // First launch: highlight the home tab once, store the flag so the hint does not repeat,
        // then open home.
        if (pref.isFirstHome == false) {
            TapTargetView.showFor(
                this@MainActivity,
                TapTarget.forView(
                    findViewById(R.id.navigation_home),
                    getString(R.string.view_whats_statua),
                    getString(R.string.home_desc)
                )
                    .cancelable(true)
                    .outerCircleColor(R.color.colorPrimary)
                    .outerCircleAlpha(0.96f),
            )
            pref.isFirstHome = true
            navigateHome()
        }
        else if (isFirstOpenApp == true) {
            navigateHome()
        }

        // The status scan runs only when AppGlobal reports the messaging app as installed.
        if (AppGlobal.isWhatsappAppInstalled(this@MainActivity)) {
            status()
        }

        navSetTitle()
        ivMenu.visibility = View.VISIBLE
        ivShare.visibility = View.VISIBLE
        ivProfile.visibility = View.VISIBLE
        // Logs only whether a device token exists, not its value.
        Log.e("DeviceToken", "Token available: " + !pref.deviceToken.isNullOrEmpty())

    }

    /**
     * Custom bottom-bar handler. Each tab shows its tap-target hint once, controlled by a pref
     * flag, and then navigates. Later taps are ignored when navigationKey already equals that
     * tab's index, so reselecting the open tab does not push the same destination again.
     */
    private fun navSetTitle() {
        bottom_nav_view.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_home -> {
                    if (pref.isFirstHome == false) {
                        TapTargetView.showFor(
                            this@MainActivity,
                            TapTarget.forView(
                                findViewById(R.id.navigation_home),
                                getString(R.string.view_whats_statua),
                                getString(R.string.home_desc)
                            )
                                .cancelable(true)
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.96f)
                        )
                        pref.isFirstSaved = true
                        navigateHome()
                    } else {
                        // Example: navigationKey is 0 after navigateHome, so tapping Home again
                        // skips navigation.
                        if (navigationKey != 0) {
                            navigateHome()
                        }

                    }


                }
                // Same pattern as home, using pref.isFirstSaved and index 1.
                R.id.navigation_download -> {
                    if (pref.isFirstSaved == false) {

                        TapTargetView.showFor(
                            this@MainActivity,
                            TapTarget.forView(
                                findViewById(R.id.navigation_download),
                                getString(R.string.download_status),
                                getString(R.string.saved_desc)
                            )
                                .cancelable(true)
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.96f),
                        )
                        pref.isFirstSaved = true
                        navigateDownload()
                    } else {
                        if (navigationKey != 1) {
                            navigateDownload()
                        }

                    }
                }

                R.id.navigation_trending -> {
                    if (pref.isFirstTrending == false) {


                        TapTargetView.showFor(
                            this@MainActivity,
                            TapTarget.forView(
                                findViewById(R.id.navigation_trending),
                                getString(R.string.trending),
                                getString(R.string.trending_desc)
                            )
                                .cancelable(true)
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.96f),
                        )
                        pref.isFirstTrending = true
                        // Set here as well as inside navigateTrending; the effect is the same.
                        navigationKey = 2
                        navigateTrending()

                    } else {
                        if (navigationKey != 2) {
                            navigationKey = 2
                            navigateTrending()
                        }
                    }
                }


                R.id.navigation_whatsapp -> {
                    if (pref.isFirstWhatsApp == false) {


                        TapTargetView.showFor(
                            this@MainActivity,
                            TapTarget.forView(
                                findViewById(R.id.navigation_whatsapp),
                                getString(R.string.Whats_media),
                                getString(R.string.whats_media_desc)
                            )
                                .cancelable(true)
                                .outerCircleColor(R.color.colorPrimary)
                                .outerCircleAlpha(0.96f),
                        )
                        pref.isFirstWhatsApp = true
                        navigateWhatsApp()
                    } else {
                        if (navigationKey != 3) {
                            navigateWhatsApp()
                        }
                    }
                }


                // Settings has no hint and only navigates when it is not already the current tab.
                R.id.navigation_settings -> {
                    if (navigationKey != 4) {
                        navigateSetting()
                    }
                }


            }

            // The handler always returns true, so the tapped item shows as selected even when the
            // guard skipped navigation.
            return@setOnNavigationItemSelectedListener true
        }
    }

    /**
     * Index of the tab last navigated to: 0 home, 1 download, 2 trending, 3 media, 4 settings. It
     * is -1 before any navigation, so the first tap on any tab always navigates.
     */
    private var navigationKey: Int = -1

    /**
     * Each navigate method updates the key, title and spinner before navigating, so the guards in
     * navSetTitle compare against the destination shown.
     */
    private fun navigateHome() {
        navigationKey = 0
        tvTitle.text = getString(R.string.home)
        // Hides the category-loading indicator that getCategoryAPI may have left visible.
        aviCat.visibility = View.GONE
        navController.navigate(R.id.navigation_home)
    }


    private fun navigateDownload() {
        navigationKey = 1
        tvTitle.text = getString(R.string.download)
        aviCat.visibility = View.GONE
        navController.navigate(R.id.navigation_download)
    }

    /**
     * Public so other code can switch to the trending tab, for example onAddUserCatSuccess after a
     * category is added.
     */
    fun navigateTrending() {
        navigationKey = 2
        tvTitle.text = getString(R.string.trending)
        aviCat.visibility = View.GONE
        navController.navigate(R.id.navigation_trending)
    }

    private fun navigateWhatsApp() {
        navigationKey = 3
        tvTitle.text = getString(R.string.media)
        aviCat.visibility = View.GONE
        navController.navigate(R.id.navigation_whatsapp)
    }


    private fun navigateSetting() {
        navigationKey = 4
        tvTitle.text = getString(R.string.settings)
        aviCat.visibility = View.GONE
        navController.navigate(R.id.navigation_settings)
    }


    /**
     * Back on the home destination closes this activity and all activities below it in the task
     * via finishAffinity. From any other destination, back returns to home instead of popping the
     * nav stack.
     */
    override fun onBackPressed() {

        if (navController.currentDestination?.id == R.id.navigation_home) finishAffinity()
        else {
            navigateHome()
        }
    }


    override fun onResume() {
        super.onResume()
        // Refreshes the drawer on every resume so login state changed in another activity shows
        // here, and so the clLogin check reads the current label.
        setUserData()
    }

    fun chooseImage() {
        val intent = Intent()
        // Accepts any MIME type; onActivityResult later rejects anything that is not an image or
        // video.
        intent.type = "*/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), requestUploadPhoto)
    }


    /**
     * Scans the .Statuses folder once and hands each image or video file to insertStatus, unless
     * its name appears in the list returned by getDeleteStatus.
     */
    private fun status() {       //method to get the files in whatsapp

        // Read once before the loop, so deletions recorded during this scan do not affect it.
        var DeleteStatus = recoverDataBase.recoverDao().getDeleteStatus()
        var RootFilePath = Constants.ROOT_FILE_PATH

        val ROOT_PHOTO_DIR = File(RootFilePath)
        // mkdir creates only the last path segment; missing parent folders make it fail, and its
        // boolean result is not checked.
        if (!File(RootFilePath).exists()) {
            ROOT_PHOTO_DIR.mkdir()
        }


        val root =
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses"

        val dir = File(root)
        if (dir.exists()) {
            val allFiles = dir.list()
            // list() gives null when the folder cannot be read
            if (!allFiles.isNullOrEmpty()) {
                for (i in allFiles.indices) {

                    Log.e("MediaFile", "$i: " + allFiles[i])
                    if (AppGlobal.isImages(allFiles[i]) || AppGlobal.isVideo(allFiles[i])) {
                        // Both branches insert. The emptiness test only skips the contains lookup
                        // when nothing has been marked deleted.
                        if (DeleteStatus.isNotEmpty()) {
                            if (!DeleteStatus.contains(allFiles[i])) {
                                insertStatus(allFiles[i])
                            }
                        } else {
                            insertStatus(allFiles[i])
                        }
                    }
                }
            }
        }
    }


    /**
     * Copies one status file into /RecoverData and adds a database row only if none exists yet for
     * that file name. A file already recorded is still copied again, but no second row is
     * inserted.
     */
    private fun insertStatus(fileName: String) {
        // The count is taken before the copy and before any insert, so it reflects only rows from
        // earlier scans.
        var StatusCount = recoverDataBase.recoverDao().getStatusCount(fileName)
        Log.e("MediaFileStatus", StatusCount.toString())

        var imagePath = File(
            Environment.getExternalStorageDirectory().absolutePath + "/WhatsApp/Media/.Statuses/" + fileName
        )

        var recovePath = File(
            Environment.getExternalStorageDirectory().absolutePath + "/RecoverData/" + fileName
        )

        // The progress callbacks only log completion; copy errors are not reported further.
        MyFileUtils.copyFile(imagePath.absolutePath, recovePath.absolutePath, object :
            MyFileUtils.OnProgressListener {
            override fun onError() {

            }

            override fun onStart() {

            }

            override fun onProgress(progress: Int) {

            }

            override fun onComplete() {
                Log.e("tag", "complete++")
            }
        })

        // For example, getStatusCount returning 1 for "abc.jpg" skips the insert, while 0 creates
        // one row.
        if (StatusCount == 0) {

            var minType = MyFileUtils.getMimeType(imagePath.absolutePath)
            // The mime type from the file path is mapped to the stored type value by AppGlobal.
            val type = AppGlobal.getStatusType(minType)
            // The three times are epoch milliseconds stored as strings. statusTime comes from the
            // copy, createTime from the source, and savedTime from the clock.
            val statusTime = recovePath.lastModified().toString()
            val createTime = imagePath.lastModified().toString()
            val savedTime = System.currentTimeMillis().toString()
            val status: Status =
                Status(0, fileName, type, false, statusTime, createTime, savedTime, 0)

            // Runs the DAO insert on a background thread via Anko, keeping database work off the
            // main thread.
            doAsync {
                recoverDataBase.recoverDao().insertStatus(status)
            }
        }

    }


    /**
     * Sends the chosen file and the selected category ids as a multipart request. The network
     * check and the non-empty filepath check gate the call. An empty filepath with a connection
     * returns silently, and any exception is only logged.
     */
    fun uploadPhoto() {
        try {
            if (AppGlobal.isNetworkConnected(this@MainActivity)) {
                if (filepath != "") {


                    val mediaType: MediaType? =
                        "text/plain".toMediaTypeOrNull()

                    val map = HashMap<String, RequestBody>()

                    // Every text field is sent as a text/plain part, keyed by a string resource.
                    map[getString(R.string.param_type)] = statustype.toRequestBody(mediaType)
                    // joinToString uses ", " as the separator, so sub-category ids [4, 9] are sent
                    // as "4, 9"; with none selected an empty string is sent.
                    if (Constants.ADDSUBCATIDLISTUNIQUE.isNotEmpty()) {
                        map[getString(R.string.param_subcategory_id)] =
                            Constants.ADDSUBCATIDLISTUNIQUE.joinToString().toRequestBody(mediaType)

                    } else {
                        map[getString(R.string.param_subcategory_id)] =
                            "".toRequestBody(mediaType)
                    }



                    // Category ids are always sent, joined the same way, even when the list is
                    // empty.
                    map[getString(R.string.param_category_id)] =
                        Constants.ADDIDLISTUNIQUE.joinToString().toRequestBody(mediaType)

                    val filePathStatus = File(filepath)
                    val fileStatus: MultipartBody.Part = MultipartBody.Part.createFormData(
                        getString(R.string.param_image),
                        filePathStatus.name,
                        filePathStatus.asRequestBody("image/*".toMediaTypeOrNull())
                    )

                    Log.e("Request", "$map - $fileStatus")

                    Log.e(
                        "RequestID",
                        Constants.ADDIDLISTUNIQUE.joinToString()
                    )

                    Log.e(
                        "RequestSubID",
                        Constants.ADDSUBCATIDLISTUNIQUE.joinToString()
                    )


                    // The request is made only when callApi returns a non-null stream. The
                    // subscription is added to mCompositeDisposable, and failures go to
                    // onResponseFailure.
                    callApi(
                        requestInterface.uploadStatus(map, fileStatus),
                        true
                    )?.let {
                        mCompositeDisposable.add(it.subscribe({
                            onUploadSuccess(it)
                        }, { onResponseFailure(it, true) }))
                    }

                }
            } else {
                sneakerError(this@MainActivity, getString(R.string.msg_no_internet))
            }
        } catch (e: Exception) {
            Log.e("ContentValues", e.message.toString())
        }
    }

    /**
     * When onStatusFalse returns true the method stops early. Otherwise a non-null data field
     * clears both shared id lists, so the next upload starts with no categories selected. A null
     * data field leaves the lists untouched.
     */
    private fun onUploadSuccess(resp: BaseResponse<Any>) {

        if (onStatusFalse(resp, true)) return

        if (resp.data != null) {
            Log.e("UpdateData", resp.data.toString())
            toast(getString(R.string.upload_success), false)
            Constants.ADDIDLISTUNIQUE.clear()
            Constants.ADDSUBCATIDLISTUNIQUE.clear()

        }

    }


    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.ivMenu -> {
                drawer_layout.openDrawer(GravityCompat.START)
            }

            // Opening the profile requires login; otherwise a login prompt is shown.
            R.id.ivProfile -> {
                if(pref.login == false){
                    showLoginConfirm()
                }else{
                    startActivity<ProfileActivity>()
                }

            }

            R.id.clLogin -> {
                if (AppGlobal.isNetworkConnected(this@MainActivity)) {
                    // The drawer label, set by setUserData, decides whether this item logs in or
                    // logs out. It must stay in sync with pref.login.
                    if (tvLogin.text == getString(R.string.login_)) {
                        startActivity<LoginActivity>()
                    } else {
                        showLogoutConfirm()
                    }
                } else {
                    toast(resources.getString(R.string.msg_no_internet), true)
                }

                // The drawer closes whichever branch ran, including the no-internet case.
                closeMenu()
            }

            // Auto-response rules and My Status both need a logged-in user and fall back to the
            // login prompt.
            R.id.clAutoRespose -> {
                if (pref.login == true) {
                    startActivity<RulesActivity>()
                } else {
                    showLoginConfirm()
                }
                closeMenu()
            }

            R.id.clMyStatus -> {
                if (pref.login == true) {
                    startActivity<MyStatusActivity>()
                } else {
                    showLoginConfirm()
                }

                closeMenu()
            }

            R.id.ivShare -> {
                // Shares, through Anko's share chooser, a store page address built from this app's
                // package name.
                share("https://play.google.com/store/apps/details?id=" + packageName)
            }


        }
    }

    /**
     * Handles the picker result from chooseImage. It resolves the content Uri to a file path, sets
     * statustype from the suffix, and opens the preview. Cancelled results and other request codes
     * are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //Detects request codes
        if ((requestCode == requestUploadPhoto) && (resultCode == Activity.RESULT_OK)) {
            if (data != null) {
                try {
                    val uri: Uri? = data.data
                    // getPath is called twice, once to test for null and once to store the result
                    // in filepath.
                    if (ImageUriHelper.getPath(this@MainActivity, uri) != null) {
                        filepath = ImageUriHelper.getPath(this@MainActivity, uri).toString()

                        Log.e("FilePAth", "FilePath: " + filepath)


                        if (AppGlobal.isImages(filepath) || AppGlobal.isVideo(filepath)) {

                            // Suffix checks are case-sensitive, so "photo.JPG" matches neither
                            // group here. A path that passes isImages or isVideo but matches no
                            // suffix leaves statustype at its previous value.
                            if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg") || filepath.endsWith(
                                    ".png"
                                ) || filepath.endsWith(".webp")
                            ) {
                                statustype = "image"
                            } else if (filepath.endsWith(".gif") || filepath.endsWith(".mp4") || filepath.endsWith(
                                    ".mp3"
                                )
                            ) {
                                statustype = "video"
                            }

                            // Passes false because filepath and statustype were already set above.
                            showImagePreview(filepath, false)
                        } else {
                            toast(getString(R.string.select_image_or_video), true)
                        }

                    } else {
                        toast(resources.getString(R.string.something_wrong), true)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Shows a full-screen preview dialog for the given path. When isOutUpload is true it also sets
     * the upload state; Next then starts category selection.
     */
    fun showImagePreview(filepathStatus: String, isOutUpload: Boolean) {
        var dialog: Dialog = Dialog(this)
        // Window features must be requested before setContentView, so this order is needed.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(R.layout.dialog_image_preview)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(true)

        Log.e("UploadFIlePath", filepathStatus)
        if (File(filepathStatus).exists()) {
            // Disk and memory caching are both off, so a new file at a reused path is reloaded
            // instead of showing an old image.
            Glide.with(dialog.context).load(filepathStatus).diskCacheStrategy(
                DiskCacheStrategy.NONE
            ).skipMemoryCache(true).into(dialog.ivPreview)
        } else {
            // A missing file only shows a toast; the dialog still opens with an empty preview.
            val myToast =
                Toast.makeText(this, getString(R.string.file_not_exists), Toast.LENGTH_SHORT)
            myToast.show()
        }

        if (filepathStatus.endsWith(".jpg") || filepathStatus.endsWith(".jpeg") || filepathStatus.endsWith(
                ".png"
            ) || filepathStatus.endsWith(".webp")
        ) {
            // The play button's visibility is set only when a suffix group matches; other paths
            // keep the layout's default.
            dialog.ivPlay.visibility = View.GONE

        } else if (filepathStatus.endsWith(".gif") || filepathStatus.endsWith(".mp4") || filepathStatus.endsWith(
                ".mp3"
            ) || filepathStatus.endsWith(
                ".mkv"
            )
        ) {
            dialog.ivPlay.visibility = View.VISIBLE

        }


        // Opens the player with the preview path whether or not the file is a video.
        dialog.ivPlay.setOnClickListener {
            startActivity<VideoActivity>(
                Constants.ARG_VIDEO_PATH to filepathStatus
            )
        }

        // Callers outside the picker flow use true so that uploadPhoto later reads this path and
        // type. Unlike onActivityResult, ".mkv" counts as video here.
        if (isOutUpload) {
            filepath = filepathStatus

            if (filepath.endsWith(".jpg") || filepath.endsWith(".jpeg") || filepath.endsWith(".png") || filepath.endsWith(
                    ".webp"
                )
            ) {
                statustype = "image"
            } else if (filepath.endsWith(".gif") || filepath.endsWith(".mp4") || filepath.endsWith(
                    ".mp3"
                ) || filepath.endsWith(
                    ".mkv"
                )
            ) {
                statustype = "video"
            }
        }


        // Sets the shared ISUPLOAD flag before fetching categories, then closes the preview while
        // the request runs.
        dialog.tvNext.setOnClickListener {
            Constants.ISUPLOAD = true
            getCategoryAPI()
            dialog.dismiss()
        }

        // Copies the window's current attributes and overrides only the size, so both dimensions
        // match the parent while other attributes stay.
        var lp = WindowManager.LayoutParams()
        val window: Window = dialog.window!!
        lp.copyFrom(window.attributes)
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp
        dialog.show()
    }

    /**
     * Asks for confirmation before logoutApi runs; cancel does nothing.
     */
    private fun showLogoutConfirm() {
        commonConfirmDialogWithButtons(
            this,
            object : BaseActivity.OnOkClick {
                override fun onDialogClick() {
                    logoutApi()
                }
            },
            resources.getString(R.string.sure_to_logout),
            resources.getString(R.string.logout), getString(R.string.cancel), false, false
        )
    }


    /**
     * Calls the logout endpoint and runs onLogout only on success. A failure leaves the local
     * login state as it is.
     */
    private fun logoutApi() {
        callApi(
            requestInterface.logout(),
            true
        )?.let {
            mCompositeDisposable.add(it.subscribe({
                AppLogger.d(TAG, it.toString())
                Log.e("HomePage", it.data.toString())
                onLogout()

            }, { onResponseFailure(it, true) }))
        }
    }

    /**
     * Revokes the Google account grant and signs out, runs the inherited logout, refreshes the
     * drawer, and restarts MainActivity. NEW_TASK with CLEAR_TASK clears the existing task, so
     * back cannot return to screens from the logged-in session.
     */
    private fun onLogout() {
        val intent = intentFor<MainActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)


        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()
        val googleSignInClient = GoogleSignIn.getClient(this, gso)
        googleSignInClient.revokeAccess()
        googleSignInClient.signOut()
        logout()
        setUserData()
        startActivity(intent)
    }


    /**
     * Mirrors pref.login into the drawer: label text and colour, name, and both avatar views. Null
     * login data shows a null name and loads the placeholder.
     */
    private fun setUserData() {
        if (pref.login == true) {
            tvLogin.text = getString(R.string.logout)
            tvLogin.setTextColor(ContextCompat.getColor(this, R.color.colorRed))
            tvPersonName.text = pref.loginData?.name

            Glide.with(this).load(pref.loginData?.avatar)
                .placeholder(R.drawable.placeholder).into(ivProfileLeftMenu)

            Glide.with(this).load(pref.loginData?.avatar).placeholder(R.drawable.placeholder)
                .into(ivProfile)


        } else {
            tvLogin.text = getString(R.string.login_)
            tvLogin.setTextColor(ContextCompat.getColor(this, R.color.colorBlack))
            tvPersonName.text = ""
            Glide.with(this).load(R.drawable.placeholder).into(ivProfileLeftMenu)
            Glide.with(this).load(R.drawable.placeholder).into(ivProfile)
        }
    }

    /**
     * Opens CategoryDataFragment as a dialog with the category list passed under the
     * "CategoryData" key. The tag passed is the fragment's own tag, which is null before it is
     * added.
     */
    private fun bottomSheet(data: ArrayList<CategoryList>) {

        val fragment = CategoryDataFragment()
        val bundle = Bundle()
        bundle.putSerializable("CategoryData", data)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, fragment.tag)

    }

    /**
     * Writes the two ids into map under string-resource keys, replacing the values from any
     * earlier call, then posts the map. A successful response moves to the trending tab via
     * onAddUserCatSuccess.
     */
    fun addUserSubCategory(catId: String, subCatId: String) {
        map[getString(R.string.param_user_subcategory_id)] = subCatId
        map[getString(R.string.param_user_category_id)] = catId

        Log.e("AddREQUEST", map.toString())
        callApi(
            requestInterface.addUserSubCategory(map),
            false
        )?.let {
            mCompositeDisposable.add(it.subscribe({
                AppLogger.d(TAG, it.toString())
                Log.e("HomePage", it.data.toString())
                onAddUserCatSuccess(it)

            }, { onResponseFailure(it, true) }))
        }
    }

    private fun onAddUserCatSuccess(resp: BaseResponse<Any>) {
        if (onStatusFalse(resp, false)) return

        Log.e("SubCategoryId", resp.message)
        navigateTrending()
    }


    /**
     * Shows the loading indicator, then requests the category list. Success opens the category
     * sheet, and failure hides the indicator after reporting the error.
     */
    fun getCategoryAPI() {
        aviCat.visibility = View.VISIBLE

        callApi(
            requestInterface.getCategory(),
            false
        )?.let {
            mCompositeDisposable.add(it.subscribe({
                AppLogger.d(TAG, it.toString())
                Log.e("HomePage", it.data.toString())
                onResponseSuccess(it)

            }, {
                onResponseFailure(it, true)
                aviCat.visibility = View.GONE
            }))
        }
    }


    private fun onResponseSuccess(resp: BaseResponse<ArrayList<CategoryList>>) {
        // When onStatusFalse returns true the method returns before hiding the indicator.
        if (onStatusFalse(resp, true)) return
        aviCat.visibility = View.GONE
        Log.e("CategoryData", resp.data.toString())

        // Throws if a successful response has null data.
        bottomSheet(resp.data!!)

    }


    /**
     * Used after drawer actions so the drawer does not stay open when another activity or dialog
     * opens.
     */
    private fun closeMenu() {
        drawer_layout.closeDrawer(GravityCompat.START)
    }

}
