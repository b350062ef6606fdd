/*
 * Shows two on/off settings as checkbox images and lets the user flip them. onCreate sets the
 * layout before calling init and setting the listeners, because both reach views through the
 * layout's synthetic properties. init paints each image from its flag on pref. onClick flips a
 * flag and its image together, so the two stay in step. The back image closes the screen.
 */
package com.wa.utility.ui.setting

import android.os.Bundle
import android.view.View

import com.wa.utility.R
import com.wa.utility.ui.base.BaseActivity

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity:BaseActivity() ,View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        init()
        onClickListner()
    }

    private fun onClickListner() {
        ivMsgCheck.setOnClickListener(this)
        ivNotificationCheck.setOnClickListener(this)
        ivBack.setOnClickListener(this)
    }

    // Only switches an image to the enabled drawable; a false flag leaves the image as the layout
    // defines it.
    fun init() {

        ivBack.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.settings)
        if (pref.msgBackground) {
            ivMsgCheck.setImageResource(R.drawable.check_box_enable)
        }
        if (pref.notificationBackground) {
            ivNotificationCheck.setImageResource(R.drawable.check_box_enable)
        }
    }

    // Because of v?.id, a null view or an unknown id matches no branch and does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivMsgCheck -> {
                if (pref.msgBackground) {
                    ivMsgCheck.setImageResource(R.drawable.check_box_disable)
                    pref.msgBackground = false
                } else {

                    pref.msgBackground = true
                    ivMsgCheck.setImageResource(R.drawable.check_box_enable)
                }

            }
            R.id.ivNotificationCheck -> {
                if (pref.notificationBackground) {
                    ivNotificationCheck.setImageResource(R.drawable.check_box_disable)
                    pref.notificationBackground = false
                } else {
                    pref.notificationBackground = true
                    ivNotificationCheck.setImageResource(R.drawable.check_box_enable)
                }
            }
        }
    }
}
