/*
 * Supplies a base fragment whose subclasses share network calls, loading indicators, error
 * dialogs, ad hooks and a wallpaper action. API calls go through callApi, which counts the
 * requests that asked for a loader so that a single dialog covers overlapping calls. Each such
 * call must later be balanced by onResponseFailure, onStatusFalse or onStatusFalseNoMsg with the
 * same flag, which lowers the count. HTTP failures are routed to errorHandling, which turns the
 * status code and JSON error body into a dialog or an auth-failure callback. Subscriptions
 * collected in mCompositeDisposable are disposed when the fragment is destroyed.
 */
package com.wa.utility.ui.base

import android.app.Activity
import android.app.WallpaperManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.SparseArray
import android.view.View
import android.view.animation.Animation
import android.widget.EditText
import android.widget.FrameLayout

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.irozon.sneaker.Sneaker
import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.network.RequestInterface
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.RecoverDao
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.BIG_ADS_GAP
import com.wa.utility.utils.CommonConfirmDialog
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.InterstitialAds
import com.wa.utility.utils.MyAppProgressDialog
import com.wa.utility.utils.NativeAdsLoader
import com.wa.utility.utils.NetworkUtil
import com.wa.utility.utils.ResponseCode
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

@Suppress("MemberVisibilityCanBePrivate")
abstract class BaseFragment : Fragment() {
    /**
     * Resolved on first access from the application instance, like requestInterface and ads below.
     */
    val pref: AppPref by lazy { WhatsApp.getInstance().appPreferencesHelper }
    val requestInterface: RequestInterface by lazy { RequestInterface.create() }
    var gson: Gson? = null
    protected var adsGap = BIG_ADS_GAP

    /**
     * Keyed by int position, holding values of any type.
     */
    protected var adsHashMap = SparseArray<Any>()
    private var fabOpen: Animation? = null
    private var fabClose: Animation? = null
    private var rotate: Animation? = null
    val ads: InterstitialAds by lazy { WhatsApp.getInstance().ads }

    /**
     * Created with the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the fragment.
     */
    var handler = Handler()
    /**
     * Set only in onAttach when the host is a BaseActivity; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mActivity: BaseActivity
    private var aviLoader: AVLoadingIndicatorView? = null
    private var loaderDialog: MyAppProgressDialog? = null
    /**
     * Number of in-flight calls that asked for the loader; the dialog is shown on the 0 to 1 step
     * and hidden when it falls back to 0.
     */
    private var noOfApiCall: Int = 0

    var commonConfirmDialog: CommonConfirmDialog? = null
    val TAG: String = this::class.java.simpleName ?: ""
    var shake: Animation? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var mContext: Context = WhatsApp.getInstance()
    /**
     * Disposed in onDestroy; after that, RxJava disposes anything added to it right away.
     */
    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()
    val map: HashMap<String, String> = HashMap()
    /**
     * The non-null assertion throws when the fragment is constructed if the DAO getter returns
     * null.
     */
    var recoverDataBase: RecoverDao.RecoverDataBase = WhatsApp.getInstance().getBeoShopDao()!!
    private var onFailure: OnFailure? = null
    protected var iUserId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built only if an activity is present at this point; otherwise it stays null and the
        // dialog calls below do nothing.
        loaderDialog = activity?.let { MyAppProgressDialog(it) }
    }

    override fun onDestroy() {
        // Disposing first stops pending callbacks from reaching the fragment while it is being
        // torn down.
        mCompositeDisposable.dispose()
        hideLoader()
        super.onDestroy()
    }

    fun setErrorWithToRequestEditText(view: View) {
        view.startAnimation(this.shake)
        view.requestFocus()
        if (view is EditText) {
            // Puts the cursor after the last character so the user can keep typing.
            view.setSelection(view.text.length)
        }
    }

    fun sneakerError(activity: Activity, message: String) {
        // Red banner with the error icon; sneakerMessage is the green success version.
        Sneaker.with(activity)
            .setIcon(R.drawable.ic_error, R.color.colorWhite, false)
            .setMessage(message, R.color.colorWhite)
            .sneak(R.color.colorRed)

    }

    fun sneakerMessage(activity: Activity, message: String) {
        Sneaker.with(activity)
            .setIcon(R.drawable.ic_success, R.color.colorWhite, false)
            .setMessage(message, R.color.colorWhite)
            .sneak(R.color.colorGreen)

    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is BaseActivity) {
            mActivity = context
            // Registers this fragment with the host under its class simple name.
            context.onFragmentAttached(TAG, this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (context is BaseActivity) {
            mActivity = context as BaseActivity
            mActivity.onFragmentDetached()
        }
    }

    //--------------------------
    // Loader
    //--------------------------
    protected fun showLoader(vararg avi: AVLoadingIndicatorView) {
        // Only the first indicator passed is used; with none, the shared dialog is shown instead.
        if (!avi.isNullOrEmpty()) {
            avi.get(0).visibility = View.VISIBLE
            avi.get(0).show()
        } else {
            loaderDialog?.run()
        }
    }

    fun hideLoader(vararg avi: AVLoadingIndicatorView) {
        if (!avi.isNullOrEmpty()) {
            avi.get(0).hide()
            avi.get(0).visibility = View.INVISIBLE
        } else {
            // The no-argument form also stops any swipe-to-refresh spinner, so it can end a
            // pull-to-refresh as well.
            swipeRefresh?.isRefreshing = false
            loaderDialog?.dismiss()
        }
    }

    protected fun setLoader(avi: AVLoadingIndicatorView?) {
        this.aviLoader = avi
    }

    //--------------------------
    // Call API
    //--------------------------
    protected fun <T> callApi(
        observable: Observable<T>,
        vararg doSawLoader: Boolean
    ): Observable<T>? {
        // When offline the caller gets null, sees an error banner and has nothing to subscribe to,
        // and the counter is left unchanged.
        if (!NetworkUtil.isNetworkAvailable()) {
            sneakerError(
                activity!!,
                resources.getString(R.string.msg_no_internet)
            )
            return null
        }
        if (doSawLoader.isNotEmpty()) {
            val doShow = doSawLoader[0]
            if (doShow) {
                // Example: two calls with true move the counter 0 to 1, which shows the dialog,
                // then 1 to 2, which shows nothing more; the dialog closes only when both have
                // been balanced.
                noOfApiCall++
                if (noOfApiCall == 1)
                    showLoader()
            }
        }
        // Emissions are delivered on the main thread while the upstream work runs on the io
        // scheduler.
        return observable.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
    }

    private fun onResponse() {
        noOfApiCall--
        if (noOfApiCall <= 0) {
            // Clamped so that extra decrements cannot push the count below zero and delay the next
            // showLoader.
            noOfApiCall = 0
            hideLoader()
        }
    }

    @Throws(IOException::class, JSONException::class)
    protected fun onResponseFailure(throwable: Throwable, vararg doHideLoader: Boolean) {
        // Pass true here only if the matching callApi call passed true; otherwise the count goes
        // out of step.
        if (doHideLoader.isNotEmpty()) {
            if (doHideLoader[0])
                onResponse()
        }
        AppLogger.e("onResponseFailure", throwable.message ?: "")
        // Failures other than HttpException, such as I/O errors, are only logged.
        if (throwable is HttpException) {
            AppLogger.e("response code", throwable.code().toString())
            errorHandling(throwable)
        }
    }

    /**
     * Shows an error-style dialog with the message; the title arguments are not read.
     */
    fun errorDialog(message: String, vararg title: String) {
        toast(message,true)
    }

    @Throws(IOException::class, JSONException::class)
    private fun errorHandling(throwable: HttpException) {
        // An empty, missing or non-JSON error body has no message to show, so it ends here for
        // every status code but the ones that need none.
        val errorBodyValue = ResponseCode.jsonBody(throwable.response()?.errorBody()?.string())
        if (errorBodyValue.isEmpty() && !ResponseCode.needsNoMessage(throwable.code())) {
            return
        }
        when {
            throwable.code() == ResponseCode.BadRequest.code -> {
                val jsonObject = JSONObject(errorBodyValue)
                val message = jsonObject.optString("message", "")
                errorDialog(message)
            }
            throwable.code() == ResponseCode.InValidateData.code -> {
                val jsonObject = JSONObject(errorBodyValue)

                val jsonMessages = jsonObject.optJSONObject("errors")
                if (jsonMessages != null) {

                    // Example: errors {"email":"bad","name":"req"} gives "- bad" and "- req" on
                    // separate lines; entries whose value is not a String, such as arrays, are
                    // skipped.
                    val keys = jsonMessages.keys()
                    if (keys.hasNext()) {
                        // All field errors are collected into one message
                        val sb = StringBuilder()
                        do {
                            val key = keys.next()

                            if (jsonMessages.get(key) is String) {
                                if (sb.isNotEmpty())
                                    sb.append("\n")

                                sb.append("- " + jsonMessages.get(key))
                            }
                        } while (keys.hasNext())

                        errorDialog(sb.toString(), "Alert")
                    } else {
                        // An errors object with no keys falls back to the top-level message; a
                        // missing errors object shows nothing.
                        errorDialog(jsonObject.optString("message", ""))
                    }
                }
            }
            throwable.code() == ResponseCode.Unauthenticated.code -> {
                // Pending subscriptions are cleared before the listener set through setOnFail is
                // told the status code.
                onAuthFail()
                onFailure?.onFailure(throwable.code())
            }
            throwable.code() == ResponseCode.OK.code -> {
            }
            throwable.code() == ResponseCode.ServerError.code -> {
                errorDialog(resources.getString(R.string.something_wrong))
            }
            throwable.code() == ResponseCode.Unauthorized.code -> {
                errorDialog(resources.getString(R.string.something_wrong))
            }
            throwable.code() == ResponseCode.NotFound.code -> {

                errorDialog(JSONObject(errorBodyValue).optString("message", ""))

            }
            throwable.code() == ResponseCode.Conflict.code -> {
                errorDialog(JSONObject(errorBodyValue).optString("message", ""))
            }
            throwable.code() == ResponseCode.Blocked.code -> {
                onAuthFail()
                onFailure?.onFailure(throwable.code())
            }
            throwable.code() == ResponseCode.ForceUpdate.code -> {
                val jsonObject = JSONObject(errorBodyValue)
                val jsonForceUpdate = jsonObject.optString("message", "")
                errorDialog(jsonForceUpdate)
            }
        }
    }

    @SuppressWarnings("unused")
    fun setOnFail(onFailure: OnFailure) {
        this.onFailure = onFailure
    }

    private fun onAuthFail() {
        try {
            // clear, unlike the dispose in onDestroy, keeps the container usable for later
            // subscriptions.
            mCompositeDisposable.clear()
        } catch (ex: Exception) {
        }
    }

    /**
     * Balances the loader count like onResponse and always returns false, whatever t is.
     */
    protected fun <T> onStatusFalse(t: T, vararg doSawLoader: Boolean): Boolean {
        if (doSawLoader.isNotEmpty()) {
            val doShow = doSawLoader[0]
            if (doShow) {
                noOfApiCall--
                if (noOfApiCall <= 0) {
                    noOfApiCall = 0
                    hideLoader()
                }
            }
        }

        return false
    }

    //---------------------------------
    // Dialog
    //---------------------------------

    fun commonConfirmDialog(activity: Activity, i: BaseActivity.OnOkClick, msg: String, isError: Boolean, vararg isHideCancel: Boolean) {
       // Skipped while the activity is finishing; the new dialog replaces the reference kept in
       // the field.
       if (!activity.isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(activity,  i, msg, "", "", isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

fun onForwordClick(function: () -> Unit) {

    // The passed function runs after showAds reports back, whatever the result.
    ads.showAds(true) {
        function()

        if(it) {
            // When the callback reports true, the ad counter is reset once it reaches the
            // fs_after_status setting, which defaults to 0; for example, with the setting at 3 and
            // adsCount at 3, adsCount goes back to 0.
            val count = pref.getSettingsData()?.get("fs_after_status")?.toInt() ?: 0
            if(pref.adsCount >= count )
                pref.adsCount = 0
        }
    }
}


    //---------------------------------
    // Dialog
    //---------------------------------

    fun toast(message: String, isError: Boolean) {
        // Requires an attached activity, since activity!! throws otherwise; the dialog's click
        // handler does nothing.
        if (!activity!!.isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(activity!!, object : BaseActivity.OnOkClick {
                override fun onDialogClick() {

                }
            }, message, "", "", isError,true)
            commonConfirmDialog?.run()
        }
    }

    fun commonConfirmDialogWithButtons(activity: Activity,
                                               i: BaseActivity.OnOkClick, msg: String,
                                               okButtonMsg: String,
                                               cancelButtonMesg: String, isError: Boolean, vararg isHideCancel: Boolean) {
                if (!activity.isFinishing) {
                    commonConfirmDialog = CommonConfirmDialog(activity, i, msg, okButtonMsg, cancelButtonMesg, isError, *isHideCancel)
                    commonConfirmDialog?.run()
                }
            }


    /**
     * Asks for confirmation with yes and no buttons, then decodes the chosen file and sets it as
     * the system wallpaper.
     */
    fun setAsConfirmWallpaper(statusName: String, setASType: String) {
        commonConfirmDialogWithButtons(activity!!, object : BaseActivity.OnOkClick {
            override fun onDialogClick() {
                val myWallpaperManager = WallpaperManager.getInstance(WhatsApp.getInstance())

                try {
                    // Trending, own-status and WhatsApp entries already carry a full path; any
                    // other type is taken relative to Constants.ROOT_FILE_PATH.
                    val  wallpaperBitmap = BitmapFactory.decodeFile(if( setASType == FragmentType.TRENDING.name ||
                        setASType ==FragmentType.MYSTAUS.name) statusName
                    else if (setASType == FragmentType.WHATSAPP.name)
                        statusName
                    else
                        Constants.ROOT_FILE_PATH + statusName)
                    // A file that is gone or cannot be decoded sets nothing.
                    myWallpaperManager.setBitmap(wallpaperBitmap ?: return)
                } catch (e1: IOException) {
                    // An IOException from setBitmap is reported with the generic error dialog.
                    toast(resources.getString(R.string.something_wrong), true)
                }
            }
        }, resources.getString(R.string.set_as_wallpaper), resources.getString(R.string.yes),
            getString(R.string.no), false, false)
    }

    /**
     * Balances the loader count like onStatusFalse, but returns true only for a BaseResponse whose
     * success flag is false, so callers can stop there without any message being shown.
     */
    protected fun <T> onStatusFalseNoMsg(t: T, vararg doSawLoader: Boolean): Boolean {
        if (doSawLoader.isNotEmpty()) {
            val doShow = doSawLoader[0]
            if (doShow) {
                noOfApiCall--
                if (noOfApiCall <= 0) {
                    noOfApiCall = 0
                    hideLoader()
                }
            }
        }

        if (t is BaseResponse<*>) {
            if (!t.success) {
                return true
            }
        }

        return false
    }

    fun loadNativeAds(flAdPlaceHolder: FrameLayout, showImage: Boolean) {
        // Requires an attached activity; the placeholder layout is handed to the loader together
        // with the image flag.
        NativeAdsLoader(activity!!).loadNativeAd(flAdPlaceHolder, false, showImage = showImage)
    }

    /**
     * Callbacks a host receives when a fragment is attached, paused or detached.
     */
    interface Callback {
        fun onFragmentAttached(tag: String, fragment: Fragment)

        fun onPause()

        fun onFragmentDetached()
    }

    /**
     * Receives the HTTP status code when the response is Unauthenticated or Blocked.
     */
    interface OnFailure {
        fun onFailure(responseCode: Int)
    }

}
