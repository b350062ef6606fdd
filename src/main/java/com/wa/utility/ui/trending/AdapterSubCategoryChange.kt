package com.wa.utility.ui.trending

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.wa.utility.R
import com.wa.utility.database.SubCat
import com.wa.utility.ui.base.BaseAdapter
import com.wa.utility.utils.Constants

/**
 * Binds subcategory chips. Selected ids go into the shared Constants.ADDSUBCATIDLISTUNIQUE.
 */
class AdapterSubCategoryChange(@LayoutRes layout: Int, private val clickListener: View.OnClickListener) : BaseAdapter<SubCat>(layout) {

    companion object {
        /** Set once a sheet's shared list holds the saved ids; AdapterCategoryChange clears it for each sheet. */
        var seeded = false
    }

    /**
     * The first instance of a sheet reseeds the shared list from saved ids, dropping "0" and
     * repeats, unless the saved string is empty or upload mode is on. Instances are created on
     * every parent row bind, and the later ones keep the user's choices.
     */
    init {
        if (!Constants.ISUPLOAD) {
            if (pref.subCategoryId!!.isNotEmpty() && !seeded) {
                seeded = true
                Constants.ADDSUBCATIDLISTUNIQUE.clear()
                for (item in pref.subCategoryId!!.split(",").toList()) {
                    if (item != "0" && !Constants.ADDSUBCATIDLISTUNIQUE.contains(item)) {
                        Constants.ADDSUBCATIDLISTUNIQUE.add(item)
                    }
                }
            }
        }
    }

    override fun onBind(view: View, position: Int, item: SubCat, vararg payloads: MutableList<Any>) {

        view.findViewById<TextView>(R.id.tvSubCatName).text = item.subcategory_name


        // Selection is restored from the shared list only outside upload mode. A selected chip is
        // green with white text, an unselected one gray with black text.
        if(!Constants.ISUPLOAD){
            if (pref.subCategoryId!!.isNotEmpty()) {
                if (Constants.ADDSUBCATIDLISTUNIQUE.contains(item.id.toString())) {
                    list[position].isCheck = true
                    view.findViewById<TextView>(R.id.tvSubCatName).setBackgroundResource(R.drawable.bg_green_10dp_round_corner)
                    view.findViewById<TextView>(R.id.tvSubCatName).setTextColor(ContextCompat.getColor(view.context, R.color.colorWhite))
                } else {
                    list[position].isCheck = false
                    view.findViewById<TextView>(R.id.tvSubCatName).setBackgroundResource(R.drawable.bg_gray_10dp_round_corner)
                    view.findViewById<TextView>(R.id.tvSubCatName).setTextColor(ContextCompat.getColor(view.context, R.color.colorBlack))
                }
            }
        }


        // Toggling updates isCheck, the chip colours and the shared list together. An id is added
        // only once.
        view.findViewById<TextView>(R.id.tvSubCatName).setOnClickListener {

            if (list[position].isCheck) {
                list[position].isCheck = false
                view.findViewById<TextView>(R.id.tvSubCatName).setBackgroundResource(R.drawable.bg_gray_10dp_round_corner)
                view.findViewById<TextView>(R.id.tvSubCatName).setTextColor(ContextCompat.getColor(view.context, R.color.colorBlack))
                Constants.ADDSUBCATIDLISTUNIQUE.remove(list[position].id.toString())
            } else {
                list[position].isCheck = true
                view.findViewById<TextView>(R.id.tvSubCatName).setBackgroundResource(R.drawable.bg_green_10dp_round_corner)
                view.findViewById<TextView>(R.id.tvSubCatName).setTextColor(ContextCompat.getColor(view.context, R.color.colorWhite))
                if (!Constants.ADDSUBCATIDLISTUNIQUE.contains(list[position].id.toString())) {
                    Constants.ADDSUBCATIDLISTUNIQUE.add(list[position].id.toString())
                }
            }

            Log.e("ADDSUBCATIDLIST", Constants.ADDSUBCATIDLISTUNIQUE.toString())

        }

    }

}
