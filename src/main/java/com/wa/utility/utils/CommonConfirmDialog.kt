/*
 * Builds a ready-to-show confirmation dialog in its constructor and displays it only when run
 * executes. The init block inflates the layout, sets the message and optional button labels, loads
 * an ad into a placeholder frame, and wires the buttons. OK calls the supplied callback and then
 * dismisses the dialog. Cancel is either hidden or made to dismiss. The isError flag picks a red
 * or green background for the button bar.
 */
package com.wa.utility.utils

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.wa.utility.R
import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref
import com.wa.utility.ui.base.BaseActivity

class CommonConfirmDialog constructor(
    val activity: Activity,
    i: BaseActivity.OnOkClick,
    msg: String,
    okButtonMsg: String,
    cancelBtnMsg: String,
    isError: Boolean,
    vararg isCancelHide: Boolean
) :
    Thread() {
    var dialog: Dialog? = null
    val pref: AppPref by lazy {
        WhatsApp.getInstance().appPreferencesHelper
    }

    /**
     * The OK listener calls the constructor parameter i directly, so reassigning this field does
     * not change what the button invokes.
     */
    var onOkClick: BaseActivity.OnOkClick = i

    init {
        dialog = Dialog(activity, R.style.DialogTheme)
        // requestFeature must run before setContentView, because Android throws once content has
        // been added to the window.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        val view = activity.layoutInflater.inflate(R.layout.common_dialog_layout, null)
        dialog?.setContentView(view)
        val window = dialog?.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        // This inset of 20 pixels on every side replaces the transparent background set just
        // above, leaving a clear margin around the content.
        val inset = InsetDrawable(ColorDrawable(Color.TRANSPARENT), 20)
        dialog?.window?.setBackgroundDrawable(inset)

        dialog?.findViewById<TextView>(R.id.tvMessage)?.text = msg
        // Both labels are overwritten only when okButtonMsg is non-empty; otherwise cancelBtnMsg
        // is ignored and the layout's defaults remain.
        if (okButtonMsg.isNotEmpty()) {
            dialog?.findViewById<TextView>(R.id.tvOk)?.text = okButtonMsg
            dialog?.findViewById<TextView>(R.id.tvCancel)?.text = cancelBtnMsg
        }

        // If the layout lacks flAdPlaceHolder, the constructor throws here before any listener is
        // attached.
        NativeAdsLoader(activity).apply {
            loadFbAd(
                dialog?.findViewById<FrameLayout>(R.id.flAdPlaceHolder)
                    ?: throw NullPointerException(),
                true
            )
        }

        dialog?.findViewById<TextView>(R.id.tvOk)?.setOnClickListener {
            i.onDialogClick()
            dialog?.dismiss()
        }

        // Only the first vararg value is read. Omitting it keeps Cancel visible, and passing true
        // hides it, so OK is then the only button.
        if (isCancelHide.isNotEmpty() && isCancelHide[0]) {
            dialog?.findViewById<TextView>(R.id.tvCancel)?.visibility = View.GONE
        } else {
            dialog?.findViewById<TextView>(R.id.tvCancel)?.setOnClickListener {
                dialog?.dismiss()
            }
        }

        if (isError) {
            dialog?.findViewById<ConstraintLayout>(R.id.clButtons)?.background =
                ContextCompat.getDrawable(activity, R.drawable.bg_red_bottom_radius_ten)
        } else {
            dialog?.findViewById<ConstraintLayout>(R.id.clButtons)?.background =
                ContextCompat.getDrawable(activity, R.drawable.bg_green_bottom_radius_ten)
        }
    }

    /**
     * Thread.run with no Runnable target does nothing, so the only effect here is showing the
     * dialog.
     */
    override fun run() {
        super.run()
        dialog?.show()
    }
}
