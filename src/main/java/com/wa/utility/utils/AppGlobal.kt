/*
 * Gathers app-wide helpers: empty-string and connectivity checks, date conversion, share intents
 * for saved statuses, cleanup of aged statuses, extension-based file typing, package lookup and a
 * simple dialog. The companion holds the recover database, bound on first access, and lazily
 * fetched preferences, both taken from the WhatsApp application instance. shareImage resolves a
 * FileProvider URI under one of the Constants folders, adds a promo line based on the persisted
 * shareLink counter, and opens a chooser. deleteStatusFromFolder ages each stored status with
 * getDateDifferent, then removes its row and file and records a DeleteStatus row.
 */
package com.wa.utility.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.FileProvider
import com.google.android.gms.ads.AdRequest
import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.DeleteStatus
import com.wa.utility.database.RecoverDao
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class AppGlobal {

    companion object {
        /**
         * Declared lateinit yet assigned in the init block below, so it is set before any
         * companion member runs.
         */
        lateinit var recoverDataBase : RecoverDao.RecoverDataBase

        /**
         * This runs on first access to AppGlobal, so WhatsApp.getInstance() must already exist then.
         * The !! throws if getBeoShopDao returns null.
         */
        init{
            recoverDataBase = WhatsApp.getInstance().getBeoShopDao()!!
        }

        fun isEmpty(str: String?): Boolean {
            // Also counts the literal text "null" as empty, so a value stringified from a null
            // reads as empty.
            return str == null || str == "null" || str == ""
        }

        fun isNotEmpty(str: String?): Boolean {
            return !isEmpty(str)
        }

        fun isNetworkConnected(context: Context): Boolean {

            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetworkInfo is null with no default network; isConnectedOrConnecting also
            // counts a network still coming up.
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting

        }

        /**
         * Resolved on first read and then cached for the process.
         */
        val pref: AppPref by lazy {
            WhatsApp.getInstance().appPreferencesHelper
        }


        // this function is used to get local time from UTC
        @SuppressLint("SimpleDateFormat")
        @Throws(ParseException::class)
        fun getLocalTime(time: String): String {

            val inputFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
            val outputFormat = SimpleDateFormat("dd MMM", Locale.ENGLISH)
            inputFormat.timeZone = TimeZone.getTimeZone("UTC")
            // Throws ParseException on text not matching yyyy-MM-dd; the parsed instant is
            // midnight UTC of that date.
            val input = inputFormat.parse(time)
            inputFormat.timeZone = TimeZone.getDefault()
            // outputFormat formats in the device zone, so "2020-03-05" becomes "04 Mar" on a
            // device at UTC-5, because midnight UTC is 19:00 the day before.
            return outputFormat.format(input)

        }

        fun setDialogTheme(activity: Activity): Context {
            val contextThemeWrapper = ContextThemeWrapper(
                activity,
                android.R.style.Theme_Light_NoTitleBar
            )
            return contextThemeWrapper
        }

        fun getStatusType(type:String): Int {
            // Any type containing "image" maps to 1 and everything else, including an empty
            // string, to 2; shareImage reads 1 as the image folder.
            return if (type.contains("image")){
                1
            }else{
                2
            }
        }

        // this function is used to share image
        @SuppressLint("WrongConstant")
        fun shareImage(
            imageName: String,
            context: Activity,
            mediaType: String,
            status_type: Int,
            shareType: String
        ) {
            val applicationContext = context.applicationContext
            val packageName = applicationContext.packageName
            // In the WhatsApp branch, images and videos both go through the FileProvider.
            if (shareType == FragmentType.WHATSAPP.name) {
                var contentUri: Uri
                // Only the exact value "isReceived" selects the received folders; every other
                // mediaType uses the sent folders.
                if (mediaType == "isReceived") {
                    contentUri = if (status_type == 1) {
                        val file = File(Constants.WHATSAPP_IMAGE_PATH.plus(imageName))
                        // The authority string must match the provider declared for the app, and
                        // getUriForFile throws IllegalArgumentException for paths outside its
                        // configured roots; BaseUtils.init must already have run.
                        FileProvider.getUriForFile(
                            BaseUtils.context,
                            "com.wa.utility.fileprovider",
                            File(file.absolutePath)
                        )
                    } else {
                        FileProvider.getUriForFile(BaseUtils.context, "com.wa.utility.fileprovider",
                            File(Constants.WHATSAPP_VIDEO_PATH.plus(imageName)))
                    }
                } else {
                    contentUri = if (status_type == 1) {
                        val file = File(Constants.WHATSAPP_IMAGE_PATH_SENT.plus(imageName))
                        FileProvider.getUriForFile(
                            BaseUtils.context,
                            "com.wa.utility.fileprovider",
                            File(file.absolutePath)
                        )
                    } else {
                        FileProvider.getUriForFile(BaseUtils.context, "com.wa.utility.fileprovider",
                            File(Constants.WHATSAPP_VIDEO_PATH_SENT.plus(imageName)))
                    }
                }

                Log.e("ImageName", imageName)
                Log.e("ShareLink", pref.shareLink.toString())
                val intent = Intent(Intent.ACTION_SEND)
                // Trace: at 0 the text is added, the counter resets and then becomes 1 after a
                // successful share; 1 to 9 add nothing; at 10 the text is added again. The first
                // share and every tenth after it carry the link.
                if (pref.shareLink % 10 == 0) {
                    pref.shareLink = 0
                    intent.putExtra(
                        Intent.EXTRA_TEXT,
                        "Shared via: " + "https://play.google.com/store/apps/details?id=" + packageName
                    )
                }
                intent.putExtra(Intent.EXTRA_STREAM, contentUri)
                // The MIME type follows the file name, not status_type, so any name without an
                // image extension is sent as video.
                if (isImages(imageName)) {
                    intent.type = "image/*"
                } else {
                    intent.type = "video/*"
                }
                // Lets the receiving app read the content URI without its own storage access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    context.startActivity(Intent.createChooser(intent, "Share"))
                    // Incremented only after the chooser starts; on ActivityNotFoundException the
                    // share is dropped silently and the counter keeps its value.
                    pref.shareLink = pref.shareLink + 1
                } catch (unused: ActivityNotFoundException) {
                }
                // Returning here keeps the general path below from running for WhatsApp shares.
                return
            }

            Log.e("ImageName", imageName)
            // Other share types always read from ROOT_FILE_PATH and ignore mediaType and
            // status_type.
            val file = File(Constants.ROOT_FILE_PATH.plus(imageName))
            val contentUri = FileProvider.getUriForFile(
                BaseUtils.context,
                "com.wa.utility.fileprovider",
                File(file.absolutePath)
            )
            val intent = Intent(Intent.ACTION_SEND)
            if (pref.shareLink % 10 == 0) {
                pref.shareLink = 0
                intent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Shared via: " + "https://play.google.com/store/apps/details?id=" + packageName
                )
            }
            intent.putExtra(Intent.EXTRA_STREAM, contentUri)
            if (isImages(imageName)) {
                intent.type = "image/*"
            } else {
                intent.type = "video/*"
            }
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            try {
                context.startActivity(Intent.createChooser(intent, "Share"))
                pref.shareLink = pref.shareLink + 1
            } catch (unused2: ActivityNotFoundException) {
            }
        }


        // returns the number of whole days between the two dates
        private fun getDateDifferent(
            startDate: Date,
            endDate: Date

        ): String {
            // The difference is in milliseconds and is negative when endDate precedes startDate.
            val differenceDates = endDate.time - startDate.time
            Log.e("startDate : ", startDate.toString())
            Log.e("endDate : ", endDate.toString())
            Log.e("different : ", (differenceDates / (1000 * 60 * 60 * 24)).toString())
            // Integer division truncates, so 47 hours gives 1 day and 49 hours gives 2.
            val days = differenceDates / (1000L * 60 * 60 * 24)

            Log.e("different : ", days.toString())
            // Returned as text, which the caller parses back with toLong.
            return days.toString()
        }


         fun deleteStatusFromFolder() {

             val statusList = recoverDataBase.recoverDao().getStatusPermanent(false)
             Log.e("MediaFileStatusList",statusList.toString())
             for (status in statusList) {
                 // Rows with an empty lastModifyDate are skipped; any other value must be
                 // epoch-millisecond digits, or toLong throws and ends the whole loop.
                 if (status.lastModifyDate != "") {
                     val lastModifyDate = status.lastModifyDate.toLong()
                     val startDate = Date(lastModifyDate)
                     val endDate = Date(System.currentTimeMillis())
                     val diff = getDateDifferent(startDate, endDate)
                     // Two whole days means at least 48 hours: a status modified 47 hours ago
                     // yields 1 and is kept.
                     if (diff.toLong() >= 2) {
                         // The row is deleted first, then the file, then a DeleteStatus record is
                         // added carrying the same status_name.
                         recoverDataBase.recoverDao().deleteStatusById(status.id)
                         MyFileUtils.deleteFile(Constants.ROOT_FILE_PATH + status.status_name)
                         val deleteStatus = DeleteStatus(0, status.status_name, 1, null)
                         recoverDataBase.recoverDao().insertDeleteStatus(deleteStatus)
                     }
                 }
             }


        }


        fun isImages(fileName: String): Boolean {
            // Matches substrings case-sensitively rather than suffixes, so "a.JPG" is false, while
            // "x.jpg.mp4" passes both this and isVideo.
            return fileName.contains(".jpeg") || fileName.contains(".png")
                    || fileName.contains(".jpg") || fileName.contains(".webp")
        }

        fun isVideo(fileName: String): Boolean {
            return fileName.contains(".mp4") || fileName.contains(".mp3")
                    || fileName.contains(".gif") || fileName.contains(".mkv")
        }


        fun isWhatsappAppInstalled(context: Context): Boolean {
            return appInstalledOrNot("com.whatsapp", context)
        }

        /**
         * Returns true only when getPackageInfo succeeds; NameNotFoundException is logged and
         * turned into false.
         */
        private fun appInstalledOrNot(uri: String, context: Context): Boolean {
            val pm = context.packageManager
            try {
                pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            return false
        }

        fun alertDialog(context: Activity, message: String) {
            val builder = AlertDialog.Builder(context)
            // Not cancelable, so only the OK button closes the dialog.
            builder.setCancelable(false)
            builder.setMessage(message)
                .setPositiveButton(android.R.string.ok) { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
        }

        /**
         * A plain request with no test device, unlike AdUtils.adMobRequest.
         */
        fun getNewAdRequest():AdRequest{
           return AdRequest.Builder().build()
        }

    }


}
