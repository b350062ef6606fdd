/*
 * Signs the user in with a Google account and registers them with the app's backend. A tap on the
 * Gmail or continue view starts the Google sign-in screen under request code 101. The result fills
 * the name, email, googleId and photo fields, clears the Google session, then calls login. login
 * builds the request map and, when no device token is stored, first fetches a Firebase instance
 * token. A successful response saves the token and user in pref, refreshes the local rules table
 * and opens MainActivity half a second later on a cleared task.
 */
package com.wa.utility.ui.login

import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.LoginResponse
import com.wa.utility.database.Rules
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity(), View.OnClickListener {

    // When false, llContinue is shown and llInstall hidden; the tvInstall handler flips this flag
    // and the two panels together so they stay in step.
    private var isInstall: Boolean = false
    private lateinit var mGoogleSignInClient: GoogleSignInClient
    private lateinit var gso: GoogleSignInOptions

    private var name: String = ""
    private var email: String = ""
    private var googleId: String = ""
    var auth_type: String = "0"
    private var photo: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        init()
        onClickListner()
    }

    fun init() {
        gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build()

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
        // Shows the continue panel at start, which matches isInstall starting as false.
        llContinue.visibility = View.VISIBLE
    }

    private fun onClickListner() {
        tvGmail.setOnClickListener(this)
        tvContinue.setOnClickListener(this)
        tvInstall.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvInstall -> {
                if (isInstall) {
                    isInstall = false
                    llContinue.visibility = View.VISIBLE
                    llInstall.visibility = View.GONE
                } else {
                    isInstall = true
                    llContinue.visibility = View.GONE
                    llInstall.visibility = View.VISIBLE
                }
            }

            R.id.tvGmail -> {
                // Only this path checks the network before sign-in; tvContinue goes straight to
                // signIn, and login still checks again and reports no internet through
                // sneakerError.
                if (AppGlobal.isNetworkConnected(this)) {
                    auth_type = "1"
                    signIn()

                } else {
                    var error: String = resources.getString(R.string.msg_no_internet)
                    this.toast(message = error, isError = true)
                }


            }

            R.id.tvContinue -> {
                auth_type = "1"
                signIn()
            }
        }
    }

    /**
     * Api
     * */

    /**
     * Without a stored device token, the request waits for Firebase's token and is sent from its
     * listener, with tokenAsked true.
     */
    private fun login(tokenAsked: Boolean = false) {
        try {
            if (AppGlobal.isNetworkConnected(this)) {

                // Fresh map on every call, so a retry through login(true) rebuilds every parameter
                // from the current fields and pref.
                val mapParam: HashMap<String, String> = HashMap()
                mapParam[getString(R.string.param_name)] = name
                mapParam[getString(R.string.param_email)] = email
                mapParam[getString(R.string.param_auth_type)] = "1"
                mapParam[getString(R.string.param_google_id)] = googleId
                mapParam[getString(R.string.param_device_type)] = "A"
                // A token is fetched only on the first pass; the listener calls login(true), whose
                // else branch reads pref.deviceToken, so saving it at 132 is what carries it into
                // the request. A value put into this first map is not sent.
                if (pref.deviceToken.isEmpty() && !tokenAsked) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(
                        OnCompleteListener { task ->
                            if (!task.isSuccessful) {
                                Log.w(
                                    TAG,
                                    "getInstanceId failed",
                                    task.getException()
                                )
                                // Retries with tokenAsked true so the request still goes out, with
                                // whatever pref.deviceToken holds, probably empty here, instead of
                                // asking for a token again.
                                login(true)
                                return@OnCompleteListener
                            }

                            // Get new Instance ID token
                            val deviceToken = task.result?.token
                            if (deviceToken != null) {
                                mapParam[getString(R.string.param_device_token)] = deviceToken
                                pref.deviceToken = deviceToken
                            }
                            login(true)
                        }
                    )
                    // Stops this pass so the request is sent only once, from the listener's call.
                    return
                } else {
                    mapParam[getString(R.string.param_device_token)] = pref.deviceToken
                }
                mapParam[getString(R.string.param_profile_pic)] = photo


                // The returned RxJava disposable is added to mCompositeDisposable so it can be
                // disposed together with the activity's other calls.
                callApi(
                    requestInterface.login(mapParam),
                    true
                )?.subscribe(
                    { result ->
                        onUserDetailResponseSuccess(result)
                    },
                    { error ->
                        onResponseFailure(error, true)
                    }
                )?.let {
                    mCompositeDisposable.add(it)
                }
            } else {
                sneakerError(this, getString(R.string.msg_no_internet))
            }
        } catch (e: Exception) {
            // Any exception is only logged, so the user sees no message and stays on this screen.
            Log.e(ContentValues.TAG, "${e.message}")
        }
    }

    private fun onUserDetailResponseSuccess(resp: BaseResponse<LoginResponse>) {
        // A true result from onStatusFalse means the response was already handled as a failure, so
        // nothing is stored.
        if (onStatusFalse(resp, true)) {
            return
        }
        Log.e("LoginSuccess", "${resp.data}")
        val user = resp.data
        if (user != null) {

            // The response's reset_token is what the app keeps as its session token in pref.token.
            val token = user.reset_token
            pref.token = token
            pref.loginData = user
            pref.login = true
            // The rules call runs in the background; the 500 ms navigation below does not wait for
            // it to finish.
            getRules()

            handler.postDelayed({
                var intent = Intent(this, MainActivity::class.java).apply {
                    // Together these flags clear the task, so Back from MainActivity does not
                    // return to this screen.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                startActivity(intent)
            }, 500)
        }
    }

    private fun getRules() {
        // Sends the shared map from BaseActivity, not the login parameters.
        callApi(
            requestInterface.getAllRules(map),
            false
        )?.subscribe(
            { result ->
                onGetRule(result)
            },
            { error ->
                error.printStackTrace()
                // Errors that onStatusFalse treats as handled stop here; all others go to the
                // generic failure handler.
                if (onStatusFalse(error, true)) {
                    return@subscribe
                }
                onResponseFailure(error)

            }
        )?.let { mCompositeDisposable.add(it) }


    }


    private fun onGetRule(resp: BaseResponse<ArrayList<Rules>>) {
        if (onStatusFalse(resp, false)) {
            return
        }
        // Existing rules are deleted before the insert, so the table is replaced; null or empty
        // data leaves it empty.
        recoverDataBase.recoverDao().deleteRules()
        val rules = resp.data

        rules?.let {
            if (it.size != 0) {
                recoverDataBase.recoverDao().insertAllRules(rules)
            }
        }

    }

    private fun signIn() {
        // The loader stays up until onActivityResult dismisses it, whatever request code comes
        // back.
        loaderDialog.run()
        val signInIntent = mGoogleSignInClient.signInIntent
        startActivityForResult(signInIntent, 101)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        loaderDialog.dismiss()
        // Only results for the sign-in request code 101 are handled.
        if (requestCode == 101) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            Log.e("GoogleAccountData", "$data")
            handleSignInResult(task)
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>?) {
        try {
            // getResult throws ApiException when sign-in failed or was cancelled; the catch below
            // only prints it, so login is not called.
            val account = completedTask?.getResult(ApiException::class.java)


            Log.e("GoogleAccount", "GoogleID: ${account?.id}")
            Log.e("GoogleAccount", "Email: ${account?.email}")
            Log.e("GoogleAccount", "Name: ${account?.displayName}")
            Log.e("GoogleAccount", "Photo: ${account?.photoUrl}")
            account?.let {
                // A null account field leaves the earlier value in place, which starts as an empty
                // string.
                it.displayName?.let { displayName -> name = displayName }
                it.email?.let { email -> this.email = email }
                it.id?.let { id -> googleId = id }
                it.photoUrl?.let { photoUrl -> photo = photoUrl.toString() }
            }
            account?.let {

                // The account data is already copied into fields, so login does not depend on the
                // Google session that these calls clear.
                mGoogleSignInClient.revokeAccess()
                mGoogleSignInClient.signOut()
                login()
            }
        } catch (e: ApiException) {
            e.printStackTrace()
        }
    }


}
