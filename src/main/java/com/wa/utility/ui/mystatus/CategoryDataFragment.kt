/*
 * Shows a bottom sheet listing the categories passed in the CategoryData argument, and acts on the
 * user's choice when Save is tapped. The selection is read from the shared
 * Constants.ADDIDLISTUNIQUE and ADDSUBCATIDLISTUNIQUE lists. Constants.ISUPLOAD chooses between
 * two outcomes: starting a photo upload through the host MainActivity, or saving the chosen ids to
 * preferences and then either syncing them or going to the trending screen. The lists are cleared
 * after a successful save, so the next sheet starts with no selection.
 */
package com.wa.utility.ui.mystatus

import android.os.Bundle
import android.util.Log
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.wa.utility.R
import com.wa.utility.database.CategoryList
import com.wa.utility.ui.base.BaseBottomSheetDialogFragment
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.ui.trending.AdapterCategoryChange
import com.wa.utility.utils.Constants
import kotlinx.android.synthetic.main.dialog_category.view.*

class CategoryDataFragment : BaseBottomSheetDialogFragment(), View.OnClickListener {
    private lateinit var categoryList: ArrayList<CategoryList>
    private lateinit var adapterCategoryChange: AdapterCategoryChange
    // Replaced by the host activity in onViewCreated; every later call to uploadPhoto,
    // addUserSubCategory or navigateTrending goes to that host.
    var mainActivity: MainActivity = MainActivity()
    override fun layoutId(): Int {
        return R.layout.dialog_category
    }

    override fun getTheme(): Int {
        return R.style.BottomSheetDialogTheme
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast and the argument cast below throw if the sheet is hosted by another activity
        // or opened without a CategoryData list.
        mainActivity = activity as MainActivity
        categoryList = arguments?.getSerializable("CategoryData") as ArrayList<CategoryList>
        Log.e("CategoryListFrag", categoryList.toString())
        iniTialize()
    }

    private fun iniTialize() {
        onClickListner()

        // Needs the fragment's view, so this only works once onViewCreated has run.
        view!!.rvCategory.layoutManager = LinearLayoutManager(context)
        adapterCategoryChange = AdapterCategoryChange(R.layout.list_item_category, this)
        view!!.rvCategory.adapter = adapterCategoryChange
        adapterCategoryChange.addAll(categoryList)

    }

    private fun onClickListner() {
        view!!.tvSave.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSave -> {
                if (Constants.ISUPLOAD) {
                    if (Constants.ADDIDLISTUNIQUE.isEmpty()) {
                        toast(getString(R.string.select_at_list_one_category), true)
                    } else if (1 > Constants.ADDIDLISTUNIQUE.size || 2 < Constants.ADDIDLISTUNIQUE.size) {
                        toast(getString(R.string.select_max_two_category), true)
                    } else {
                        // Cleared before uploadPhoto runs, so the next Save takes the preference
                        // branch unless ISUPLOAD is set again.
                        Constants.ISUPLOAD = false
                        mainActivity.uploadPhoto()
                        Constants.ADDIDLISTUNIQUE.clear()
                        dismiss()
                    }
                } else {
                    if (Constants.ADDIDLISTUNIQUE.isEmpty() && Constants.ADDSUBCATIDLISTUNIQUE.isEmpty()) {
                        toast(getString(R.string.select_any_category), true)
                    } else {
                        // Stored as comma-joined text; for example, ids 3 and 7 become "3,7".
                        pref.categoryId = Constants.ADDIDLISTUNIQUE.joinToString(",")
                        pref.subCategoryId = Constants.ADDSUBCATIDLISTUNIQUE.joinToString(",")
                        if (pref.login) {
                            mainActivity.addUserSubCategory(
                                Constants.ADDIDLISTUNIQUE.joinToString(","),
                                Constants.ADDSUBCATIDLISTUNIQUE.joinToString(",")
                            )
                        } else {
                            mainActivity.navigateTrending()
                        }

                        Constants.ADDIDLISTUNIQUE.clear()
                        Constants.ADDSUBCATIDLISTUNIQUE.clear()
                        Log.e("PrefCatId", pref.categoryId.toString())
                        Log.e("PrefSubCatId", pref.subCategoryId.toString())
                        dismiss()
                    }

                }
            }
        }
    }
}
