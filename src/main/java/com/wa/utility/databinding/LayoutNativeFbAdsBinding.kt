package com.wa.utility.databinding

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.facebook.ads.MediaView
import com.wa.utility.R

/**
 * Written by hand in place of the generated binding of layout/layout_native_fb_ads.xml (a plain
 * layout whose root carries android:tag="layout/layout_native_fb_ads_0"). The layout has no
 * variables; the views are found by id.
 */
class LayoutNativeFbAdsBinding(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    val adUnit: ViewGroup = root.findViewById(R.id.ad_unit)!!
    val nativeAdIcon: MediaView = root.findViewById(R.id.native_ad_icon)!!
    val nativeAdTitle: TextView = root.findViewById(R.id.native_ad_title)!!
    val nativeAdMedia: MediaView = root.findViewById(R.id.native_ad_media)!!
    val nativeAdSocialContext: TextView = root.findViewById(R.id.native_ad_social_context)!!
    val nativeAdBody: TextView = root.findViewById(R.id.native_ad_body)!!
    val sponsoredLabel: TextView = root.findViewById(R.id.sponsored_label)!!
    val nativeAdCallToAction: TextView = root.findViewById(R.id.native_ad_call_to_action)!!

    private var dirty = true

    override fun setVariable(variableId: Int, value: Any?): Boolean = false

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int): Boolean = false

    override fun invalidateAll() {
        dirty = true
        requestRebind()
    }

    // executePendingBindings() skips executeBindings() while this is false.
    override fun hasPendingBindings(): Boolean = dirty

    override fun executeBindings() {
        dirty = false
    }
}
