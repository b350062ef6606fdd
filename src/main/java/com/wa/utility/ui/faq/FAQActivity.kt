/*
 * Shows the FAQ layout with a visible back arrow and title and loads a native ad into the
 * placeholder; the arrow and system back both go through onForwordClick, whose callback finishes
 * the activity.
 */
package com.wa.utility.ui.faq

import android.os.Bundle
import android.view.View
import com.wa.utility.R
import com.wa.utility.ui.base.BaseActivity
import kotlinx.android.synthetic.main.activity_faq.*

class FAQActivity : BaseActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        ivBack.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.faq)
        loadNativeAds(flAdPlaceHolder,true)
        ivBack.setOnClickListener {

            onBackPressed()
        }
    }

    override fun onBackPressed() {
        onForwordClick {
            finish()
        }
    }
}
