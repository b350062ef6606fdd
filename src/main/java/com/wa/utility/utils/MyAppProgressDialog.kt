/*
 * Shows a transparent, title-less loading dialog from a background thread. start() runs run(),
 * which hands dialog.show() to the activity's UI thread if the dialog is not already showing.
 * dismiss() closes the dialog and interrupts the thread. A Thread can be started only once, so
 * each new showing needs a new instance.
 */
package com.wa.utility.utils

import android.app.Activity
import android.app.Dialog
import android.os.Build
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.wa.utility.R

class MyAppProgressDialog(val activity: Activity) : Thread() {
    private var dialog: Dialog = Dialog(AppGlobal.setDialogTheme(activity))
    var view: View

    init {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        // On API 21 and up the window draws the system bar backgrounds itself, and a transparent
        // status bar lets the dialog show through.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //let the dialog window draw the system bar backgrounds
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //make fully Android Transparent Status bar
            dialog.window?.setStatusBarColor(
                ContextCompat.getColor(
                    activity,
                    android.R.color.transparent
                )
            )
            dialog.window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }


        view = activity.layoutInflater.inflate(R.layout.layout_dialog_loader, null)
        dialog.setContentView(view)
        // The back button may cancel the dialog, but taps outside it do not.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(true)
    }

    override fun run() {
        super.run()
        if (!dialog.isShowing) {
            activity.runOnUiThread { dialog.show() }
        }
    }

    fun dismiss() {
        dialog.dismiss()
        interrupt()
    }

    fun setCancelable(b: Boolean) {
        dialog.setCancelable(b)
    }

    fun setCanceledOnTouchOutside(b: Boolean) {
        dialog.setCanceledOnTouchOutside(b)
    }

}
