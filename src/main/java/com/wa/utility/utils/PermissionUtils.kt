/*
 * Runs Android runtime permission requests for an Activity or a Fragment host, which must itself
 * implement OnPermissionResponse, because the constructors cast the host to it. requestPermissions
 * first checks every permission; if all are held it calls onPermissionGranted at once, and
 * otherwise asks the fragment or the activity to show the system request. The host must pass its
 * own onRequestPermissionsResult on to this object, which then calls onPermissionGranted or
 * onPermissionDenied with the same request code.
 */
package com.wa.utility.utils

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class PermissionUtils {

    private var activity: Activity? = null
    private var fragment: Fragment? = null
    private var onPermissionResponse: OnPermissionResponse? = null

    interface OnPermissionResponse {
        fun onPermissionGranted(requestCode: Int)
        fun onPermissionDenied(requestCode: Int)
    }

    companion object {
        var REQUEST_CODE_CAMERA_GALLERY_PERMISSION = 101
            private set
        var REQUEST_CODE_LOCATION_PERMISSION = 102
            private set
        var REQUEST_CODE_CONTACT = 103
        /**
         * These arrays are meant to be passed to requestPermissions together with the matching
         * request code above, for example REQUEST_LOCATION_PERMISSION with 102.
         */
        val REQUEST_CAMERA_GALLERY_PERMISSION =
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val REQUEST_LOCATION_PERMISSION =
            arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val REQUEST_CONTACT_PERMISSION =
            arrayOf(Manifest.permission.READ_CONTACTS)


    }


    constructor(activity: Activity) {
        this.activity = activity
        this.onPermissionResponse = activity as OnPermissionResponse
    }


    /**
     * The fragment itself must implement OnPermissionResponse; if it is not yet attached, its
     * activity is looked up when a permission is checked.
     */
    constructor(fragment: Fragment) {
        this.activity = fragment.activity
        this.fragment = fragment
        this.onPermissionResponse = fragment as OnPermissionResponse

    }

    /**
     * Below API 23 it returns true, since permissions are granted at install. Otherwise it returns
     * false at the first permission not held, and an empty array gives true. The context is the
     * activity stored at construction, or else the fragment's current activity.
     */
    private fun checkPermission(permission: Array<out String>): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }
        for (permiss: String in permission) {
            if (ContextCompat.checkSelfPermission((activity ?: fragment?.activity)!!, permiss) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    fun requestPermissions(permissions: Array<out String>, requestCode: Int) {
        if (checkPermission(permissions)) {
            onPermissionResponse?.onPermissionGranted(requestCode)
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                /**
                 * if fragment null requestPermission belong to activity other than belongs to fragment
                 * @see  fragment.requestPermissions(permissions, requestCode)
                 */
                when (fragment != null) {
                    // Requesting through the fragment makes the result arrive in the fragment's
                    // onRequestPermissionsResult rather than the activity's.
                    true -> fragment?.requestPermissions(permissions, requestCode)
                    else -> activity!!.requestPermissions(permissions, requestCode)
                }

            }
        }
    }

    /**
     * An empty result array, which is what an interrupted request returns, counts as denied.
     */
    private fun verifyPermissionResults(grantResults: IntArray): Boolean {
        if (grantResults.isEmpty()) {
            return false
        }
        for (i in grantResults) {
            if (i != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }


    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (verifyPermissionResults(grantResults)) {
            onPermissionResponse?.onPermissionGranted(requestCode)
        } else {
            onPermissionResponse?.onPermissionDenied(requestCode)
        }
    }


}
