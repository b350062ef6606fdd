/*
 * A settings menu fragment that inflates its layout, fills an ad placeholder once the view exists,
 * and sends taps on five text views to one onClick. Share and rate both build the Play Store page
 * link from the app's package name: share hands it to a share chooser and rate opens it in a
 * browser. The other three taps start the About, FAQ and delete-storage activities.
 */
package com.wa.utility.ui.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.wa.utility.R
import com.wa.utility.ui.about.AboutActivity
import com.wa.utility.ui.base.BaseFragment
import com.wa.utility.ui.deletestorage.DeleteStorageActivity
import com.wa.utility.ui.faq.FAQActivity

import kotlinx.android.synthetic.main.fragment_setting.*
import kotlinx.android.synthetic.main.fragment_setting.view.*

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.support.v4.browse
import org.jetbrains.anko.support.v4.share

class SettingFragment : BaseFragment(), View.OnClickListener {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_setting, container, false)
    }

    /**
     * Ads and listeners are set here rather than in onCreateView, because requireView() and the
     * synthetic view lookups only work after the inflated view has been returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadNativeAds(requireView().flAdPlaceHolder, true)
        onClickListner()
    }

    private fun onClickListner() {
        tvShareApp.setOnClickListener(this)
        tvRate.setOnClickListener(this)
        tvAbout.setOnClickListener(this)
        tvFaq.setOnClickListener(this)
        tvDeleteMemory.setOnClickListener(this)

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvShareApp -> {

                // The package name is appended after id=, so a package named com.example.app ends
                // the link with id=com.example.app.
                share("https://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName)
            }
            R.id.tvRate -> {
                browse("https://play.google.com/store/apps/details?id=" + activity!!.applicationContext.packageName)

            }
            R.id.tvAbout -> {
                requireActivity().startActivity<AboutActivity>()

            }
            R.id.tvFaq -> {
                requireActivity().startActivity<FAQActivity>()

            }
            R.id.tvDeleteMemory -> {
                requireActivity().startActivity<DeleteStorageActivity>()
            }
        }
    }
}
