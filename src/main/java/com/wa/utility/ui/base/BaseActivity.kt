/*
 * Base screen that gives subclasses shared preferences, a request interface, a local database
 * handle, ads and permission helpers, plus common UI helpers for loaders, dialogs, wallpaper and
 * ads. A subclass passes an Observable to callApi, which checks the network and, when asked,
 * raises a shared counter and shows one loader for the first call only. Each such call must later
 * be matched by one call to onResponseFailure, onStatusFalse or onStatusFalseNoMsg with true, or
 * the loader stays up. HTTP failures go through errorHandling, which shows a dialog or logs the
 * user out and opens the login screen.
 */
package com.wa.utility.ui.base

import android.app.Activity
import android.app.WallpaperManager
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.irozon.sneaker.Sneaker
import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.network.RequestInterface
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.RecoverDao
import com.wa.utility.ui.login.LoginActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.BIG_ADS_GAP
import com.wa.utility.utils.CommonConfirmDialog
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.InterstitialAds
import com.wa.utility.utils.MyAppProgressDialog
import com.wa.utility.utils.NativeAdsLoader
import com.wa.utility.utils.PermissionUtils
import com.wa.utility.utils.ResponseCode
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.IOException
import java.util.HashMap

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException

/**
 * The fragment callbacks are no-ops here, so subclasses override them when they need them.
 */
abstract class BaseActivity : AppCompatActivity(), BaseFragment.Callback {

    /**
     * This single subscription is the only one disposed in onDestroy; mCompositeDisposable is
     * cleared only in onAuthFail.
     */
    var disposable: Disposable? = null

    val pref: AppPref by lazy { WhatsApp.getInstance().appPreferencesHelper }
    val requestInterface: RequestInterface by lazy { RequestInterface.create() }
    val loaderDialog: MyAppProgressDialog by lazy { MyAppProgressDialog(this) }
    protected var iUserId = 0
    protected var adsGap = BIG_ADS_GAP
    var TAG: String = javaClass.canonicalName!!
    var gson: Gson? = null
    /**
     * Built during construction, so it posts to the main looper that creates activities.
     */
    var handler = Handler()

    var mCompositeDisposable = CompositeDisposable()
    var recoverDataBase: RecoverDao.RecoverDataBase = WhatsApp.getInstance().getBeoShopDao()!!
    val map: HashMap<String, String> = HashMap()
    val ads: InterstitialAds by lazy { WhatsApp.getInstance().ads }
    val permissionUtils: PermissionUtils by lazy { PermissionUtils(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gson = Gson()
    }

    public override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        if (disposable != null) disposable!!.dispose()
        super.onDestroy()
    }

    /**
     * Recurses through the whole view tree, so disabling a layout also disables a button nested
     * two levels inside it.
     */
    fun enableDisableView(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        if (view is ViewGroup) {

            for (idx in 0 until view.childCount) {
                enableDisableView(view.getChildAt(idx), enabled)
            }
        }
    }

    /**
     * Empties the users and rules tables of the local database.
     */
    fun deleteAll() {
        recoverDataBase.recoverDao().deleteUsers()
        recoverDataBase.recoverDao().deleteRules()
    }

    /**
     * The login flag is turned off and all preferences are cleared before the local tables are
     * wiped.
     */
    fun logout() {
        pref.login = false
        pref.clear()
        pref.proImage = ""
        deleteAll()
    }


    /**
     * Red banner with an error icon; sneakerMessage below is the green success version.
     */
    fun sneakerError(activity: Activity, message: String) {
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

    /**
     * Loader-related stuff
     */
    protected fun showLoader(vararg avi: AVLoadingIndicatorView) {
        // Only the first indicator passed is used; with none, the shared progress dialog is shown
        // instead.
        if (avi.isNotEmpty()) {
            avi[0].visibility = View.VISIBLE
            avi[0].show()
        } else {
            loaderDialog.run()
        }
    }

    fun hideLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].hide()
            avi[0].visibility = View.INVISIBLE
        } else {
            loaderDialog.dismiss()
        }
    }

    private var aviLoader: AVLoadingIndicatorView? = null
    protected fun setLoader(avi: AVLoadingIndicatorView) {
        aviLoader = avi
    }

    /**
     * The optional flag says whether this call should count toward the shared loader; leaving it
     * out means no loader.
     */
    protected fun <T> callApi(observable: Observable<T>, vararg doSawLoader: Boolean): Observable<T> {

        return if (!AppGlobal.isNetworkConnected(this)) {
            // The no-internet dialog is skipped while mCompositeDisposable still holds
            // subscriptions. The returned Observable fails with the same message, so the
            // subscriber's error path still runs.
            if (mCompositeDisposable.size() == 0)
                toast(resources.getString(R.string.msg_no_internet), true)
            return Observable.create { subscriber -> subscriber.tryOnError(Exception(resources.getString(R.string.msg_no_internet))) }

        } else {
            // Two calls with true: the counter goes 0 to 1 and shows the loader, then 1 to 2 with
            // no change. The first finish takes it back to 1 and the loader stays; the second
            // takes it to 0 and hides it.
            if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
                noOfApiCall++
                if (noOfApiCall == 1) {
                    showLoader()
                }
            }
            // Work runs on the IO scheduler and results are delivered on the main thread, so
            // subscribers may touch views.
            observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
        }
    }

    /**
     * Number of loader-counting calls still in flight; it is read and written only through the
     * helpers in this class.
     */
    private var noOfApiCall = 0

    private fun onResponse() {
        noOfApiCall--
        if (noOfApiCall <= 0) {
            // Clamped so an extra decrement, such as one from the offline path that never
            // incremented, can't leave a negative count that would keep the next call from showing
            // the loader.
            noOfApiCall = 0
            hideLoader()
        }
    }

    @Throws(IOException::class, JSONException::class)
    protected fun onResponseFailure(throwable: Throwable, vararg doHideLoader: Boolean) {

        // Pass true only when the matching callApi passed true, so the counter stays balanced.
        if (doHideLoader.isNotEmpty() && doHideLoader[0]) {
            onResponse()
        }
        Log.e("onResponseFailure", throwable.message?:"")
        // Errors that are not HTTP errors, such as the offline exception or IO failures, are only
        // logged.
        if (throwable is HttpException) {
            throwable.apply {
                AppLogger.e("response code", code().toString())
                errorHandling(this)
            }
        }
    }

    @Throws(IOException::class, JSONException::class)
    private fun errorHandling(throwable: HttpException) {
        // An OkHttp error body can be read once, so the text is kept here and reused by every
        // branch below.
        // A body that is not JSON, such as a proxy's HTML page, counts as empty.
        val errorBody: String = ResponseCode.jsonBody(throwable.response()?.errorBody()?.string())

        // An empty body has no message to show, so only the codes that need none go on.
        if (errorBody.isEmpty() && !ResponseCode.needsNoMessage(throwable.code())) {
            return
        }
        // Each known code is checked in turn. OK does nothing, and codes not listed are ignored
        // silently.
        val code = throwable.code()
        if (code == ResponseCode.BadRequest.code) {
            errorDialog(this, JSONObject(errorBody).optString("message", ""))
        } else if (code == ResponseCode.InValidateData.code) {
            // Validation errors: a body of {"errors":{"email":"Invalid","name":"Required"}}
            // becomes "- Invalid\n- Required", in the order JSONObject returns its keys. An empty
            // errors object falls back to the top-level message, and a body without errors shows
            // nothing.
            val jsonObject = JSONObject(errorBody)
            val jsonObjectError = jsonObject.optJSONObject("errors")
            if (jsonObjectError != null) {
                val keys = jsonObjectError.keys()
                if (keys.hasNext()) {
                    // collect all field errors into a single message
                    val errorSb = StringBuilder()
                    while (keys.hasNext()) {
                        val getKey = keys.next()
                        // Only string values are collected; values of any other JSON type are
                        // skipped.
                        if (jsonObjectError.get(getKey) is String) {
                            if (errorSb.isNotEmpty())
                                errorSb.append("\n")
                            errorSb.append("- " + jsonObjectError.get(getKey))
                        }
                    }
                    errorDialog(this, errorSb.toString(), "Alert")
                } else {
                    errorDialog(this, jsonObject.optString("message", ""))
                }
            }
        } else if (code == ResponseCode.Unauthenticated.code) {
            // Unauthenticated and Blocked both log out and open the login screen before the
            // registered listener hears the code.
            onAuthFail()
            onFailure?.onFailure(throwable.code())
        } else if (code == ResponseCode.OK.code) {
        } else if (code == ResponseCode.ServerError.code) {
            errorDialog(this, resources.getString(R.string.something_wrong))
        } else if (code == ResponseCode.Unauthorized.code) {
            errorDialog(this, resources.getString(R.string.something_wrong))
        } else if (code == ResponseCode.NotFound.code) {
            errorDialog(this, JSONObject(errorBody).optString("message", ""))
        } else if (code == ResponseCode.Conflict.code) {
            errorDialog(this, JSONObject(errorBody).optString("message", ""))
        } else if (code == ResponseCode.Blocked.code) {
            onAuthFail()
            onFailure?.onFailure(throwable.code())
        } else if (code == ResponseCode.ForceUpdate.code) {
            errorDialog(this, JSONObject(errorBody).optString("message", ""))
        }
    }

    /**
     * Every error dialog is shown through toast as an error.
     */
    fun errorDialog(activity: Activity, message: String, vararg title: String) {
        toast(message, true)
    }

    /**
     * Holds only the most recently shown dialog; each helper below replaces it.
     */
    var commonConfirmDialog: CommonConfirmDialog? = null

    /**
     * Despite its name, this shows a CommonConfirmDialog, not an Android toast. Its click does
     * nothing, and nothing is shown once the activity is finishing.
     */
    fun toast(message: String, isError: Boolean) {
        if (!isFinishing) {
            commonConfirmDialog = CommonConfirmDialog(this, object : OnOkClick {
                override fun onDialogClick() {
                }
            }, message, "", "", isError, true)

            commonConfirmDialog?.run()
        }
    }

    fun commonConfirmDialog(
        activity: Activity,
        i: OnOkClick,
        msg: String,
        isError: Boolean,
        vararg isHideCancel: Boolean
    ) {
        // The check uses the activity passed in, not this one.
        if (!activity.isFinishing) {
            commonConfirmDialog =
                    CommonConfirmDialog(activity, i, msg, "", "", isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

    /**
     * Notified only for the Unauthenticated and Blocked codes, after the logout has happened.
     */
    private var onFailure: OnFailure? = null

    fun setOnFail(onFailure: OnFailure) {
        this.onFailure = onFailure
    }

    interface OnFailure {
        fun onFailure(responseCode: Int)
    }

    private fun onAuthFail() {
        // Clearing first disposes pending subscriptions so their results don't arrive after
        // logout. NEW_TASK together with CLEAR_TASK then removes every activity in the task,
        // leaving only the login screen.
        mCompositeDisposable.clear()
        logout()
        val intent = intentFor<LoginActivity>()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }


    private fun onForceUpdate() {

    }

    private fun onUnderMaintenance() {

    }

    /**
     * Balances the loader counter the same way onResponse does, and always returns false.
     */
    protected fun <T> onStatusFalse(t: T, vararg doSawLoader: Boolean): Boolean {
        if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
            noOfApiCall--
            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        return false
    }

    protected fun <T> onStatusFalseNoMsg(t: T, vararg doSawLoader: Boolean): Boolean {

        if (doSawLoader.isNotEmpty() && doSawLoader[0]) {
            noOfApiCall--
            if (noOfApiCall <= 0) {
                noOfApiCall = 0
                hideLoader()
            }
        }
        // True only for a BaseResponse whose success is false. Any other type, or a successful
        // response, gives false.
        return t is BaseResponse<*> && !t.success
    }

    fun loadNativeAds(flAdPlaceHolder: FrameLayout, showImage: Boolean) {
        // A new loader is created on each call, so the same placeholder can be filled again.
        val nativeAds = NativeAdsLoader(this)
        nativeAds.loadNativeAd(flAdPlaceHolder, false, showImage = showImage)
    }

    fun onForwordClick(function: () -> Unit) {
     // The action runs after the ad flow either way. When the callback reports true, adsCount is
     // reset once it reaches the fs_after_status setting. For example, a setting of 3 with
     // adsCount at 3 resets it to 0, while a missing setting gives 0, so any count resets.
     ads.showAds(true) {
         function.invoke()
         if (it){
             val value = pref.getSettingsData()?.get("fs_after_status")?.toInt() ?: 0
             if (pref.adsCount >= value){
                 pref.adsCount = 0
             }
         }
     }
    }


    enum class AdsType(val type: String) {
        NONE("none"),
        AD_MOB("adMob"),
        FB("FB")
    }

    /**
     * Nothing changes until the user confirms the dialog. TRENDING, MYSTAUS and WHATSAPP treat
     * statusName as a full path, and any other type prefixes Constants.ROOT_FILE_PATH, so "a.jpg"
     * becomes ROOT_FILE_PATH + "a.jpg".
     */
    fun setAsConfirmWallpaper(statusName: String, setASType: String) {
        commonConfirmDialogWithButtons(
            this, object : OnOkClick {
                override fun onDialogClick() {
                    // Uses the application instance as the context for the wallpaper manager.
                    val myWallpaperManager = WallpaperManager.getInstance(WhatsApp.getInstance())
                    try {
                        myWallpaperManager.setBitmap(
                            BitmapFactory.decodeFile(
                                when (setASType) {
                                    FragmentType.TRENDING.name, FragmentType.MYSTAUS.name -> statusName
                                    FragmentType.WHATSAPP.name -> statusName
                                    else -> Constants.ROOT_FILE_PATH + statusName
                                }
                            ) ?: return // a file that is gone or cannot be decoded sets nothing
                        )
                        toast("Successfully set as wallpaper", false)
                    } catch (e: IOException) {
                        toast(resources.getString(R.string.something_wrong), true)
                    }
                }
            }, resources.getString(R.string.set_as_wallpaper),
            resources.getString(R.string.yes),
            getString(R.string.no), false, false
        )
    }

    /**
     * Same as commonConfirmDialog but with custom button labels, and the same finishing check on
     * the given activity.
     */
    fun commonConfirmDialogWithButtons(
        activity: Activity,
        i: OnOkClick,
        msg: String,
        okButtonMsg: String,
        cancelButtonMesg: String,
        isError: Boolean,
        vararg isHideCancel: Boolean
    ) {
        if (!activity.isFinishing) {
            commonConfirmDialog =
                    CommonConfirmDialog(activity, i, msg, okButtonMsg, cancelButtonMesg, isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

    fun showLoginConfirm() {
        commonConfirmDialogWithButtons(
            this, object : OnOkClick {
                override fun onDialogClick() {
                    // Starts the login screen without flags, so this activity stays on the back
                    // stack.
                    startActivity<LoginActivity>()
                }
            }, resources.getString(R.string.login_to_view_features),
            resources.getString(R.string.login_),
            getString(R.string.cancel), false, false
        )
    }

    /**
     * Callback run when the confirm button of a CommonConfirmDialog is pressed.
     */
    interface OnOkClick {
        fun onDialogClick()
    }

    override fun onFragmentAttached(tag: String, fragment: Fragment)
    {
    }

    override fun onFragmentDetached() {

    }
}
