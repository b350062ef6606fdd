/*
 * Base for bottom-sheet fragments: it inflates the subclass layout, runs Rx network calls through
 * a connectivity check and a shared loader, and turns HTTP errors into dialogs or auth handling.
 * callApi checks the network, counts the calls that want the loader, and schedules work on the io
 * thread with results on the main thread. Subclasses then report each outcome through
 * onResponseFailure, onStatusFalse or onStatusFalseNoMsg, which lower the count and hide the
 * loader when it reaches zero. Calls in mCompositeDisposable are cleared on auth failure and
 * disposed in onDestroy, while the single tracked disposable is disposed in onPause.
 */
package com.wa.utility.ui.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.irozon.sneaker.Sneaker
import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.network.RequestInterface
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.BaseResponse
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.AppLogger
import com.wa.utility.utils.CommonConfirmDialog
import com.wa.utility.utils.MyAppProgressDialog
import com.wa.utility.utils.NetworkUtil
import com.wa.utility.utils.ResponseCode
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import retrofit2.HttpException

abstract class BaseBottomSheetDialogFragment : BottomSheetDialogFragment() {


    /**
     * onCreate replaces this, so each creation starts with a usable container even after onDestroy
     * disposed the old one.
     */
    var mCompositeDisposable: CompositeDisposable = CompositeDisposable()

    val pref: AppPref by lazy {
        WhatsApp.getInstance().appPreferencesHelper
    }
    var commonConfirmDialog: CommonConfirmDialog? = null


    val TAG = javaClass.simpleName ?: ""

    /**
     * Kept apart from the composite: it is disposed in onPause, so work held here stops when the
     * sheet loses focus, while composite work runs until onDestroy.
     */
    private var disposable: Disposable? = null

    fun getDisposable(): Disposable? {
        return disposable
    }

    fun setDisposable(disposable: Disposable?) {
        this.disposable = disposable
    }

    val requestInterface: RequestInterface by lazy {
        RequestInterface.create()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Needs an attached activity, since the !! throws otherwise; the fragment's own theme
        // styles the sheet.
        return BottomSheetDialog(activity!!, theme)
    }


    lateinit var savedInstanceState: Bundle

    /**
     * Built on first use and shared by every call that asks for the loader, so overlapping calls
     * show one dialog.
     */
    private val loaderDialog: MyAppProgressDialog by lazy {
        MyAppProgressDialog(activity!!)
    }


    /**
     * attachToRoot is false because the dialog adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(layoutId(), container, false)
    }

    private var mActivity: BaseActivity? = null
    var handler: Handler = Handler()


    private val logTag: String? = javaClass.canonicalName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        mCompositeDisposable = CompositeDisposable()
    }




    override fun onPause() {
        super.onPause()
        disposable?.let {
            it.dispose()
        }
    }

    override fun onDestroy() {
        // The tracked calls end with the sheet, so none answers into a dismissed one.
        mCompositeDisposable.dispose()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only a BaseActivity host is told of attach and detach. The !! on logTag throws for
        // anonymous or local subclasses, whose canonicalName is null.
        if (context is BaseActivity) {
            val activity = context
            mActivity = activity
            activity.onFragmentAttached(logTag!!,this)
        }
    }

    override fun onDetach() {
        super.onDetach()
        if (context is BaseActivity) {
            val activity = context as BaseActivity
            mActivity = activity
            activity.onFragmentDetached()
        }
    }


    fun sneakerError(
        activity: Activity,
        message: String,
    ) {
        // Shows a red banner with the error icon over the given activity.
        Sneaker.with(activity)
            .setIcon(
                R.drawable.ic_error,
                R.color.colorWhite,
                false
            )
            .setMessage(
                message,
                R.color.colorWhite
            )
            .sneak(R.color.colorRed)
    }

    fun sneakerSuccess(
        activity: Activity,
        message: String,
    ) {
        // Same banner layout as sneakerError, but green with the success icon.
        Sneaker.with(activity)
            .setIcon(
                R.drawable.ic_success,
                R.color.colorWhite,
                false
            )
            .setMessage(
                message,
                R.color.colorWhite
            )
            .sneak(R.color.colorGreen)
    }

    abstract fun layoutId(): Int

    // Number of running calls that show the shared loader dialog
    private var noOfApiCall = 0
    /**
     * Only the first indicator passed is used. With none, the shared dialog is used, and callApi
     * and onResponse always pass none.
     */
    private fun showLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].visibility = View.VISIBLE
            avi[0].show()
        } else
            loaderDialog.run()
    }

    private fun hideLoader(vararg avi: AVLoadingIndicatorView) {
        if (avi.isNotEmpty()) {
            avi[0].hide()
            avi[0].visibility = View.INVISIBLE
        } else
            loaderDialog.dismiss()
    }

    /**
     * Returns the call scheduled for io and main, an observable that fails at once, or null. Only
     * the first doSawLoader value counts, and true adds the call to the loader count.
     */
    protected fun <T> callApi(
        observable: Observable<T>,
        vararg doSawLoader: Boolean
    ): Observable<T>? {

        // The banner shows only when the composite tracks no calls. The returned observable
        // errors, so the subscriber's onError runs, but the loader count is not raised here.
        if (!AppGlobal.isNetworkConnected(activity!!)) {
            if (mCompositeDisposable.size() == 0) {
                sneakerError(
                    activity!!,
                    resources.getString(R.string.msg_no_internet)
                )
            }
            return Observable.create {
                it.tryOnError(Exception(resources.getString(R.string.msg_no_internet)))
            }
        } else if (!NetworkUtil.isNetworkAvailable()) {
            // This branch shows the banner every time and returns null, so callers must allow for
            // a missing observable.
            sneakerError(
                activity!!,
                resources.getString(R.string.msg_no_internet)
            )
            return null
        }


        if (doSawLoader.isNotEmpty()) {
            if (doSawLoader[0]) {
                // With two loader calls, the first raises the count to 1 and shows the dialog, and
                // the second raises it to 2 and changes nothing. The two responses then bring it
                // to 1 and then to 0, which hides the dialog.
                noOfApiCall++
                if (noOfApiCall == 1) {
                    showLoader()
                }
            }
        }
        // Subscribing on io keeps the request off the main thread. Observing on the main thread
        // lets the subscriber touch views.
        return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
    }

    private fun onResponse() {
        // The clamp to zero keeps a failure that did not raise the count from driving it negative.
        noOfApiCall--
        if (noOfApiCall <= 0) {
            noOfApiCall = 0
            hideLoader()
        }
    }

    protected fun onResponseFailure(
        throwable: Throwable, vararg doHideLoader: Boolean
    ) {
        // Pass true only when callApi was given true, so the count stays balanced.
        if (doHideLoader.isNotEmpty() && doHideLoader[0])
            onResponse()
        Log.e("onResponseFailure", throwable.message ?: "")
        // Errors that are not HTTP errors, such as the offline error above, are only logged.
        if (throwable is HttpException) {
            AppLogger.e("response code", "" + throwable.code())
            errorHandling(throwable)
        }
    }

    private fun errorHandling(throwable: HttpException) {
        // A body that is not JSON, such as a proxy's HTML page, counts as empty.
        val errBody = ResponseCode.jsonBody(throwable.response()?.errorBody()?.string())
        // An empty body has no message to show, so only the codes that need none go on.
        if (errBody.isEmpty() && !ResponseCode.needsNoMessage(throwable.code())) return
        if (throwable.code() == ResponseCode.BadRequest.code
        ) {
            errorDialog(JSONObject(errBody).optString("message", ""))
        } else if (throwable.code() == ResponseCode.InValidateData.code) {
            // Only string values in errors are joined, one "- value" line each. For example,
            // {"email":"taken","age":5} shows "- taken". With no errors object nothing is shown,
            // and with an empty one the top-level message is shown.
            val jsonObject = JSONObject(errBody)
            val errors = jsonObject.optJSONObject("errors")
            if (errors != null) {
                val keysItr = errors.keys()
                if (keysItr.hasNext()) {
                    val builder = StringBuilder()
                    while (keysItr.hasNext()) {
                        val key = keysItr.next()
                        if (errors[key] is String) {
                            if (builder.isNotEmpty())
                                builder.append("\n")
                            builder.append("- " + errors[key])
                        }
                    }
                    // errorDialog ignores the title, so only the joined text appears.
                    errorDialog(builder.toString(), "Alert")
                } else {
                    errorDialog(jsonObject.optString("message", ""))
                }
            }
        } else if (throwable.code() == ResponseCode.Unauthenticated.code) {
            // Clears pending calls first, then gives the status code to the listener set through
            // setOnFail, if there is one.
            onAuthFail()
            onFailure?.onFailure(throwable.code())
        } else if (throwable.code() == ResponseCode.OK.code) {

        } else if (throwable.code() == ResponseCode.ServerError.code) {
            // ServerError and Unauthorized both show the same generic text, whatever the body
            // says.
            errorDialog(resources.getString(R.string.something_wrong))
        } else if (throwable.code() == ResponseCode.Unauthorized.code) {
            errorDialog(resources.getString(R.string.something_wrong))
        } else if (throwable.code() == ResponseCode.NotFound.code) {
            errorDialog(JSONObject(errBody).optString("message", ""))
        } else if (throwable.code() == ResponseCode.Conflict.code) {
            errorDialog(JSONObject(errBody).optString("message", ""))
        } else if (throwable.code() == ResponseCode.Blocked.code) {
            // Blocked is handled exactly like Unauthenticated.
            onAuthFail()
            onFailure?.onFailure(throwable.code())
        } else if (throwable.code() == ResponseCode.ForceUpdate.code) {
            errorDialog(JSONObject(errBody).optString("message", ""))
        }
    }

    /**
     * Every error message goes through toast as an error-styled confirm dialog.
     */
    fun errorDialog(message: String, vararg title: String) {
        toast(message, true)
    }


    private var onFailure: OnFailure? = null


    fun setOnFail(onFailure: OnFailure) {
        this.onFailure = onFailure
    }

    private fun onAuthFail() {
        // clear cancels the tracked calls but, unlike dispose, leaves the container open for new
        // ones.
        mCompositeDisposable.clear()
    }

    /**
     * Only settles the loader count and always returns false.
     */
    protected fun <T> onStatusFalse(
        t: T, vararg doSawLoader: Boolean
    ): Boolean {
        if (doSawLoader.isNotEmpty())
            if (doSawLoader[0]) {
                noOfApiCall--
                if (noOfApiCall <= 0) {
                    noOfApiCall = 0
                    hideLoader()
                }
            }
        return false
    }

    protected fun <T> onStatusFalseNoMsg(
        t: T, vararg doSawLoader: Boolean
    ): Boolean {
        if (doSawLoader.isNotEmpty())
            if (doSawLoader[0]) {
                noOfApiCall--
                if (noOfApiCall <= 0) {
                    noOfApiCall = 0
                    hideLoader()
                }
            }
        // True only for a BaseResponse whose success flag is false. Any other type gives false.
        return t is BaseResponse<*> && !t.success
    }

    interface OnFailure {
        fun onFailure(responseCode: Int)
    }

    interface Callback {
        fun onFragmentAttached(tag:String,fragment: Fragment)
        fun onFragmentDetached()
        fun onPause()
    }

    fun commonConfirmDialog(
        activity: Activity,
        i: BaseActivity.OnOkClick,
        msg: String,
        isError: Boolean,
        vararg isHideCancel: Boolean
    ) {
        // Skipped while the activity is finishing, since a dialog cannot be shown then. The field
        // holds the most recent dialog.
        if (!activity.isFinishing) {
            commonConfirmDialog =
                CommonConfirmDialog(activity, i, msg, "", "", isError, *isHideCancel)
            commonConfirmDialog?.run()
        }
    }

    fun toast(message: String, isError: Boolean) {
        if (!activity!!.isFinishing) {
            // Passes true in the slot that commonConfirmDialog fills from isHideCancel, and the OK
            // click does nothing.
            commonConfirmDialog = CommonConfirmDialog(activity!!, object : BaseActivity.OnOkClick {
                override fun onDialogClick() {
                }
            }, message, "", "", isError, true)
            commonConfirmDialog?.run()
        }
    }

}
