/*
 * Runs the launch flow: a once-a-day reset, an optional settings fetch, ad setup, a version check,
 * a storage-permission request and the move to MainActivity. When online, the fetched name/value
 * pairs are stored on pref, an ad network is drawn from a ratio, and the app version is compared.
 * From there the flow reaches navigate, whose permission result opens MainActivity or closes the
 * screen, or it reaches the update dialog. That dialog navigates, closes the app, or sends the
 * user to the store and refetches on return.
 */
package com.wa.utility.ui.splash

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.app.ActivityCompat

import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.SettingsModel
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.startActivity

class SplashActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        // The date string changes once per local calendar day. The first launch on a new day
        // stores it and resets shareLink to 0; later launches that day leave the counter alone.
        val today =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())

        if (pref.getTodayDate() != today) {
            pref.setTodayDate(today)
            pref.shareLink = 0
        }
        if (AppGlobal.isNetworkConnected(this)) {
            getListOfSettings()
        } else {
            navigate()
        }

    }

    /**
     * Request code 1 must match the case in onRequestPermissionsResult, which ignores other codes.
     */
    private fun navigate() {

        ActivityCompat.requestPermissions(
            this, arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), 1
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1 -> {
                // Only the first result, for READ_EXTERNAL_STORAGE, decides; denial, or an
                // interrupted request with no results, closes the splash screen.
                if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
                    val file =
                        File(Environment.getExternalStorageDirectory().absolutePath + "/RecoverData/")
                    if (!file.exists()) {
                        file.mkdir()
                    }
                    // After 500 ms on the base class handler, pref.install is set from
                    // AppGlobal.isWhatsappAppInstalled, then MainActivity starts and the splash
                    // finishes.
                    handler.postDelayed({
                        pref.install = AppGlobal.isWhatsappAppInstalled(this)
                        startActivity<MainActivity>()
                        finish()
                    }, 500)
                } else {
                    finish()
                }
            }
        }
    }

    private fun setUpAds() {
        ads.setUpAds(this@SplashActivity)
    }

    private fun getListOfSettings() {

        // If callApi returns null, nothing is subscribed; otherwise the subscription is kept in
        // mCompositeDisposable.
        callApi(requestInterface.listAllSettings(), false)?.subscribe(
            { response ->
                onGetSetings(response)
            },
            { throwable ->
                onResponseFailure(throwable, true)
                // Without settings the app still opens, as it does offline.
                navigate()
            }
        )?.let {
            mCompositeDisposable.add(it)
        }
    }

    private fun onGetSetings(resp: BaseResponse<ArrayList<SettingsModel>>) {
        // On a failed status only ads are set up, and the app opens without storing settings.
        if (onStatusFalse(resp, false)) {
            setUpAds()
            navigate()
            return
        }
        val data = resp.data

        // Null or empty data leaves the stored settings as they were and goes on to the permission
        // request; a repeated name keeps its last value.
        if (data != null && data.size > 0) {
            val hashMap = HashMap<String, String>()
            data.forEach {
                hashMap[it.name] = it.value
            }
            pref.setSettingsData(hashMap)
            // setAdType reads the map that was just stored, so it must come after setSettingsData.
            setAdType()
            setUpAds()
            checkUpdate()
        } else {
            navigate()
        }
    }

    private fun setAdType() {
        // ads_show_ratio holds two counts, FB then AdMob, and defaults to 5,5. The draw is uniform
        // from 0 to their sum inclusive, and FB wins when it is at most the first count. With 5,5
        // that is 6 of 11 values, and with 2,8 it is 3 of 11. A 0,0 ratio stores NONE.
        val arrayType = (pref.getSettingsData()?.get("ads_show_ratio") ?: "5,5").split(",")
        val random =
            (0..arrayType[0].toInt() + arrayType[1].toInt()).random()// if both are 0 and 0 then none open
        if (arrayType[0].toInt() == 0 && arrayType[1].toInt() == 0) {
            pref.setShowAdType(AdsType.NONE.name)
        } else if (random <= arrayType[0].toInt()) { // if open first then fb
            pref.setShowAdType(AdsType.FB.name)

        } else { // if open second then admob
            pref.setShowAdType(AdsType.AD_MOB.name)
        }
    }

    private fun checkUpdate() {
        // version name of this build
        val currentVersion = "1.4"
        val updatedVersion = pref.getSettingsData()?.get("app_version")
        updatedVersion?.let {
            // Versions compare part by part as numbers, so "1.10" is newer than "1.4"; a part that
            // is not a number counts as 0.
            val current = currentVersion.split(".").map { part -> part.trim().toIntOrNull() ?: 0 }
            val updated = updatedVersion.split(".").map { part -> part.trim().toIntOrNull() ?: 0 }
            // Parts missing on the shorter side count as 0. So 1.4 against 1.4.0 gives a diff of 0
            // and navigates, while 1.4 against 2.0 gives 1 and shows the dialog.
            val diff = (0 until maxOf(current.size, updated.size))
                .map { i -> updated.getOrElse(i) { 0 } - current.getOrElse(i) { 0 } }.firstOrNull { d -> d != 0 } ?: 0
            if (diff > 0) {
                // Only an exact "0" makes the update optional; any other value, or a missing key
                // (null never equals "0"), forces it.
                val isForceUpdate =
                    !(pref.getSettingsData()?.get("is_force_update").equals("0"))
                showAppUpdateDialog(isForceUpdate)
            } else {
                navigate()
            }
        }


    }

    private var requestCodeUpdate = 100
    private fun showAppUpdateDialog(isForceUpdate: Boolean) {
        val dialog = Dialog(this@SplashActivity, R.style.DialogTheme)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layoutInflater.inflate(R.layout.dialog_app_update, null))
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // A transparent inset of 20 pixels on every side keeps the full-width dialog off the
        // screen edges.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20)
        dialog.window?.setBackgroundDrawable(inset)
        dialog.findViewById<TextView>(R.id.tvUpdateDesc).text =
            resources.getString(
                R.string.error_force_update,
                pref.getSettingsData()?.get("app_version")
            )
        dialog.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dialog.cancel()
        }
        if (isForceUpdate) {
            dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.tvCancel).visibility = View.VISIBLE
        }
        // The cancel button and a back press both cancel the dialog. A forced update then closes
        // the app's activities in this task, while an optional one goes on to the permission
        // request.
        dialog.setOnCancelListener {
            if (isForceUpdate) {
                finishAffinity()
            } else {
                navigate()
            }
        }
        dialog.findViewById<TextView>(R.id.tvOk).setOnClickListener {
            // Unlike cancel, dismiss does not run the cancel listener, so tapping OK only opens
            // the store page under requestCodeUpdate.
            dialog.dismiss()
            startActivityForResult(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                ),
                requestCodeUpdate
            )

        }
        dialog.show()
    }


    /**
     * Any returning result, whatever its request code, refetches the settings. The version check
     * then runs again, and an install that is still outdated sees the dialog once more.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        getListOfSettings()

    }
}
