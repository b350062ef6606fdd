/*
 * Maps the one data-bound layout to its binding for the data-binding runtime: a matching layout id
 * or root tag gives layout_native_fb_ads, and any other value gives null, or 0 for a tag.
 */
package com.wa.utility.databinding

import android.view.View
import androidx.databinding.DataBinderMapper
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.wa.utility.R

/**
 * Written by hand in place of the generated mapper: layout_native_fb_ads is the only data-bound
 * layout.
 */
class AppDataBinderMapper : DataBinderMapper() {

    override fun getDataBinder(component: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.layout_native_fb_ads) LayoutNativeFbAdsBinding(component, view) else null

    /**
     * Layouts with several root views are never bound here, so this always returns null.
     */
    override fun getDataBinder(component: DataBindingComponent?, views: Array<out View>?, layoutId: Int): ViewDataBinding? = null

    override fun getLayoutId(tag: String?): Int =
        if (tag == "layout/layout_native_fb_ads_0") R.layout.layout_native_fb_ads else 0

    override fun convertBrIdToString(localId: Int): String? = null
}
