/*
 * Shows one row per category with a nested grid of subcategories, and records picked categories in
 * the shared Constants.ADDIDLISTUNIQUE list. Construction seeds that list from the saved
 * comma-separated ids, or clears both shared id lists in upload mode, and resets
 * AdapterSubCategoryChange.seeded. Each bind reads the list to restore the row, and each tap on
 * the name writes it back, so the list, not the rows, carries selection across rebinds. A category
 * with subcategories toggles expansion, one without toggles a checkbox, and both count as selected
 * while their id is in the list.
 */
package com.wa.utility.ui.trending

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wa.utility.R
import com.wa.utility.database.CategoryList
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.Constants

class AdapterCategoryChange(@LayoutRes layout: Int, private val clickListener: View.OnClickListener) : BaseAdapter<CategoryList>(layout) {
    /**
     * Replaced on every bind, so it refers only to the subcategory adapter of the most recently
     * bound row.
     */
    lateinit var adapterSubCategory: AdapterSubCategoryChange

    init {
        // Cleared first so the first AdapterSubCategoryChange created after this reseeds the
        // shared subcategory list from preferences.
        AdapterSubCategoryChange.seeded = false
        if (!Constants.ISUPLOAD) {
            // When the saved string is empty the shared list is left as it was. The split drops
            // "0" and repeats, so "0,4,4,7" gives [4, 7].
            if (pref.categoryId!!.isNotEmpty()) {
                Log.e("PreferencesCategoryId", pref.categoryId.toString())
                Constants.ADDIDLISTUNIQUE.clear()
                for (categoryId in pref.categoryId!!.split(",").toList()) {
                    if (categoryId != "0" && !Constants.ADDIDLISTUNIQUE.contains(categoryId)) {
                        Constants.ADDIDLISTUNIQUE.add(categoryId)
                    }
                }
            }
        } else {
            // Upload mode starts from no selection in both lists.
            Constants.ADDIDLISTUNIQUE.clear()
            Constants.ADDSUBCATIDLISTUNIQUE.clear()
        }
    }

    override fun onBind(view: View, position: Int, item: CategoryList, vararg payloads: MutableList<Any>) {

        // A fresh subcategory adapter per bind, whose init skips reseeding once seeded has been
        // set by an earlier one.
        adapterSubCategory = AdapterSubCategoryChange(R.layout.list_item_sub_category_, clickListener)
        adapterSubCategory.addAll(item.Subcategory)
        val rvSubCategory = view.findViewById<RecyclerView>(R.id.rvSubCategory)
        // Three subcategory chips per grid row.
        rvSubCategory.layoutManager = GridLayoutManager(rvSubCategory.context, 3)
        rvSubCategory.adapter = adapterSubCategory

        view.findViewById<TextView>(R.id.tvCatName).text = item.category_name

        // Default icon before state is restored; it stays as is in upload mode or when the saved
        // category string is empty.
        if(item.Subcategory.isEmpty()){
            view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.check_box_disable,0)
        } else{
            view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesRelativeWithIntrinsicBounds(0,0,R.drawable.down_arrow,0)
        }

        // A category without subcategories behaves as a checkbox, restored from the shared list
        // that init seeded, so a rebind keeps the user's unsaved choices.
        if (!Constants.ISUPLOAD && item.Subcategory.isEmpty()) {
            Log.e("Category", "Not Empty")
            if (pref.categoryId!!.isNotEmpty()) {
                if (Constants.ADDIDLISTUNIQUE.contains(item.id.toString())) {
                    list[position].isCheck = true
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_enable, 0)
                } else {
                    list[position].isCheck = false
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_disable, 0)
                }
            }
        }

        // For an expandable category, presence in the shared list means expanded: grid shown with
        // an up arrow, otherwise hidden with a down arrow.
        if (!Constants.ISUPLOAD && item.Subcategory.isNotEmpty()) {

            if (pref.categoryId!!.isNotEmpty()) {
                if (Constants.ADDIDLISTUNIQUE.contains(item.id.toString())) {
                    list[position].isCheck = true
                    view.findViewById<RecyclerView>(R.id.rvSubCategory).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0)
                } else {
                    list[position].isCheck = false
                    view.findViewById<RecyclerView>(R.id.rvSubCategory).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                }
            }

        }

        // position and item are captured at bind time. Each tap flips isCheck and keeps the shared
        // list in step, adding the id only if absent so it holds no repeats.
        view.findViewById<TextView>(R.id.tvCatName).setOnClickListener {
            if (item.Subcategory.isNotEmpty()) {
                if (list[position].isCheck) {
                    list[position].isCheck = false
                    view.findViewById<RecyclerView>(R.id.rvSubCategory).visibility = View.GONE
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_arrow, 0)
                    Constants.ADDIDLISTUNIQUE.remove(list[position].id.toString())
                } else {
                    list[position].isCheck = true
                    view.findViewById<RecyclerView>(R.id.rvSubCategory).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.up_arrow, 0)
                    if (!Constants.ADDIDLISTUNIQUE.contains(list[position].id.toString())) {
                        Constants.ADDIDLISTUNIQUE.add(list[position].id.toString())
                    }
                }
            }else{
                // A category without subcategories has no grid to show, so it stays hidden while
                // the checkbox toggles.
                view.findViewById<RecyclerView>(R.id.rvSubCategory).visibility = View.GONE
                if (list[position].isCheck) {
                    list[position].isCheck = false
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_disable, 0)
                    Constants.ADDIDLISTUNIQUE.remove(list[position].id.toString())
                } else {
                    list[position].isCheck = true
                    view.findViewById<TextView>(R.id.tvCatName).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.check_box_enable, 0)
                    if (!Constants.ADDIDLISTUNIQUE.contains(list[position].id.toString())) {
                        Constants.ADDIDLISTUNIQUE.add(list[position].id.toString())
                    }
                }
            }


            Log.e("ADDIDLISTCLICK", Constants.ADDIDLISTUNIQUE.toString())

        }

    }

}
