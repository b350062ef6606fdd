/*
 * Shows the signed-in user's name, email and avatar and lets them change the name and picture,
 * then sends both to the server. Tapping edit unlocks the name field and camera icon only when a
 * network is present. The camera icon opens a system image chooser, and its result is turned into
 * a file path and previewed. That path is kept in filepath between the chooser result and a save,
 * where it becomes the picture part of a multipart request alongside the trimmed name. A
 * successful reply replaces the stored login data and opens MainActivity.
 */
package com.wa.utility.ui.profile

import android.app.Activity
import android.content.ContentValues.TAG
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View

import com.bumptech.glide.Glide
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.LoginResponse
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.ImageUriHelper

import java.io.File
import java.io.IOException
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_profile.*

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import org.jetbrains.anko.startActivity

class ProfileActivity : BaseActivity(), View.OnClickListener {

    /**
     * Matched in onActivityResult so that only results from the chooser opened by getImage are
     * treated as a picked picture.
     */
    private val imageRequestCode = 101

    /**
     * Empty until a picture is picked; getFileToUplaod checks it with isNotBlank to choose between
     * a real file part and an empty one.
     */
    private var filepath = ""

    private var uploadedPath = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        init()
    }

    fun init() {
        ivBack.visibility = View.VISIBLE
        tvEdit.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.profile)

        onClickListner()
        // Fields are filled only when a login is stored, and the placeholder shows while the
        // avatar loads.
        if (pref.login) {
            etFullName.setText(pref.loginData?.name)
            etEmailAddress.setText(pref.loginData?.email)
            Glide.with(this)
                .load(pref.loginData?.avatar)
                .placeholder(R.drawable.placeholder)
                .into(ivProfileImage)
        }
    }

    private fun onClickListner() {
        ivBack.setOnClickListener(this)
        tvEdit.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
        ivCamera.setOnClickListener(this)
        tvSave.setOnClickListener(this)
    }

    /* calling this method to save user details*/
    private fun uploadPhoto() {
        // Any exception while building or starting the request is only logged, so the user sees no
        // message in that case.
        try {
            if (AppGlobal.isNetworkConnected(this)) {

                // The name is sent as a text/plain part keyed by param_name after trimming, so "
                // Ann " is sent as "Ann".
                val map: HashMap<String, RequestBody> = HashMap()
                val mediaType = "text/plain".toMediaTypeOrNull()
                map[getString(R.string.param_name)] = etFullName.text.toString().trim().toRequestBody(mediaType)
                callApi(requestInterface.updateUserDetails(map, getFileToUplaod()), true)?.subscribe(
                    { onUserDetailResponseSuccess(it) },
                    { onResponseFailure(it, true) })?.let {
                    // The subscription is added to mCompositeDisposable only when callApi returned
                    // a non-null stream.
                    mCompositeDisposable.add(it)
                }

            } else {
                sneakerError(this, getString(R.string.msg_no_internet))
            }
        } catch (ex: Exception) {
            Log.e(TAG, ex.message.toString())
        }
    }

    private fun onUserDetailResponseSuccess(resp: BaseResponse<LoginResponse>) {
        // When onStatusFalse reports a failed status, the reply is dropped here and nothing is
        // stored.
        if (onStatusFalse(resp, true)) {
            return
        }
        // If data is null, the user stays on this screen and nothing is saved. Otherwise the
        // returned user replaces pref.loginData before MainActivity is opened.
        if (resp.data != null) {
            uploadedPath = resp.data.toString()
            pref.loginData = resp.data
            Log.e("UpdateData", "" + resp.data)
            startActivity<MainActivity>()
            finish()
        }
    }

    private fun getImage() {
        val intent = Intent()
        intent.type = "image/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), imageRequestCode)
    }

    /*get data from activity*/

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results, and results with no Intent, are ignored, so filepath
        // keeps its previous value.
        if (requestCode == imageRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            val path: Uri? = data.data
            try {
                Log.e("BitmapImage", "BitmapImage:  " + path)
                // The content Uri from the chooser is resolved to a file path, which
                // getFileToUplaod later opens as a File.
                filepath = ImageUriHelper.getPath(this, path)
                Log.e("FilePAth", "FilePath:  " + filepath)
                Glide.with(this)
                    .load(filepath)
                    .placeholder(R.drawable.placeholder)
                    .into(ivProfileImage)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> finish()
            // Leaves edit mode without clearing filepath, so a picture picked earlier is still
            // sent on a later save.
            R.id.tvCancel -> {
                llButton.visibility = View.GONE
                ivCamera.visibility = View.GONE
                etFullName.isEnabled = false
            }
            R.id.tvEdit -> {
                // Offline, edit mode is refused with a toast, and the buttons and camera icon stay
                // hidden.
                if (!AppGlobal.isNetworkConnected(this)) {
                    val msg = resources.getString(R.string.msg_no_internet)
                    toast(msg, true)
                } else {
                    llButton.visibility = View.VISIBLE
                    ivCamera.visibility = View.VISIBLE
                    etFullName.isEnabled = true
                }
            }
            R.id.tvSave -> {
                uploadPhoto()
            }
            R.id.ivCamera -> {
                getImage()
            }
        }
    }

    private fun getFileToUplaod(): MultipartBody.Part {
        val requestFile: RequestBody
        val fileToUpload: MultipartBody.Part
        // With a picked file, the part carries the file's own name, so /sdcard/a.jpg is sent as
        // a.jpg. Without one, an empty text part with an empty filename is sent under the same
        // key, so the request always has the picture field.
        if (filepath.isNotBlank()) {
            val file = File(filepath)
            requestFile = file.asRequestBody("multipart/form-data".toMediaTypeOrNull())
            fileToUpload =
                MultipartBody.Part.createFormData(getString(R.string.param_profile_pic), file.name, requestFile)
        } else {
            requestFile = "".toRequestBody("text/plain".toMediaTypeOrNull())
            fileToUpload = MultipartBody.Part.createFormData(getString(R.string.param_profile_pic), "", requestFile)
        }
        return fileToUpload
    }
}
