/*
 * Shows saved statuses in a three-column grid that can be filtered, with ad placeholder entries
 * mixed into the list. It loads only when pref.install is set; otherwise it shows an install
 * message. init builds the spinner and grid adapters, and setSpinner then attaches the spinner
 * listener. Each spinner selection clears the grid, reloads rows from recoverDataBase (all rows,
 * or rows of one type), adds ad placeholders and passes the list to HomeAdapter. HomeAdapter sends
 * taps back through onClick, which reads the adapter position from the view's tag to open the
 * pager or a share/upload popup.
 */
package com.wa.utility.ui.home

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.wa.utility.R
import com.wa.utility.database.SpinnerData
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseFragment
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.main.CustomSpinnerAdapter
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType

import org.jetbrains.anko.startActivity

class HomeFragment : BaseFragment(), View.OnClickListener {
    private val alDataSpin = ArrayList<SpinnerData>()
    private lateinit var customAdapter: CustomSpinnerAdapter
    private lateinit var adapterView: HomeAdapter
    private var gridManager: GridLayoutManager? = null

    /**
     * Holds the selected spinner position (0 all, 1 images, 2 videos), which
     * displayTempStatusByType also passes as the type argument to the query.
     */
    private var filterByView: Int = 0
    private var mainActivity : MainActivity? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The cast requires the host activity to be MainActivity, which the upload menu later
        // calls for preview and login prompts.
        mainActivity = activity as MainActivity

        // The grid and filter bar are set up only when pref.install is set; otherwise init is
        // never called and the adapters stay uninitialised.
        if (pref.install) {
            init()
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llFilterBy).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE

        } else {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llFilterBy).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).text = getString(R.string.install_whatsapp)

        }
    }

    /*spinner*/
    private fun setSpinner() {

        // The list is cleared first so repeated calls do not duplicate the three entries; the
        // SpinnerData ids 1 to 3 are separate from the 0 to 2 positions the listener switches on.
        alDataSpin.clear()
        alDataSpin.add(SpinnerData(1, resources.getString(R.string.all), R.drawable.all_green))
        alDataSpin.add(SpinnerData(2, resources.getString(R.string.images), R.drawable.image_green))
        alDataSpin.add(SpinnerData(3, resources.getString(R.string.videos), R.drawable.video_green))

        requireView().findViewById<Spinner>(R.id.spinnerFilter).adapter = customAdapter
        requireView().findViewById<Spinner>(R.id.spinnerFilter).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>?) {}
                // Android also calls this for the spinner's initial selection, so position 0 loads
                // the full list when the view first appears.
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    if (parent != null) {
                        val item = parent.selectedItemPosition
                        val spinnerView: View = parent
                        // The text and icon are looked up inside the spinner's own view, so the
                        // selected row is recoloured to the white variant.
                        val tvText = spinnerView.findViewById<TextView>(R.id.tvDay)
                        tvText.setTextColor(ContextCompat.getColor(activity!!, R.color.colorWhite))
                        filterByView = item
                        // Clearing before the reload keeps results from earlier filters out of the
                        // grid, because addAll appends.
                        adapterView.list.clear()
                        when (filterByView) {
                            0 -> {
                                val ivIcon = spinnerView.findViewById<ImageView>(R.id.ivIcon)
                                ivIcon.setImageResource(R.drawable.all_white)
                                displayTempStatus()
                            }
                            1 -> {
                                val ivIcon = spinnerView.findViewById<ImageView>(R.id.ivIcon)
                                ivIcon.setImageResource(R.drawable.image_white)
                                // Positions 1 and 2 share one loader, which uses filterByView as
                                // the type to query.
                                displayTempStatusByType()
                            }
                            2 -> {
                                val ivIcon = spinnerView.findViewById<ImageView>(R.id.ivIcon)
                                ivIcon.setImageResource(R.drawable.video_white)
                                displayTempStatusByType()
                            }
                        }
                    }
                }
            }
    }


    /**
     * The order matters: adapterView must exist before the span lookup and the spinner listener
     * use it, and customAdapter must exist before setSpinner attaches it.
     */
    fun init() {
        onClickListner()
        customAdapter = CustomSpinnerAdapter(activity!!, alDataSpin)
        adapterView = HomeAdapter(R.layout.list_item_home_status_changed, this)
        gridManager = GridLayoutManager(requireContext(),3)
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).layoutManager=gridManager
        requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).adapter=adapterView
        // Ad rows take all three columns so they form a full-width row; ordinary items take one
        // cell.
        gridManager?.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterView.getItemViewType(position)) {
                    adapterView.viewTypeItem -> 1
                    adapterView.viewTypeAd -> 3
                    else -> 1
                }
            }

        }
        setSpinner()
    }


    private fun displayTempStatus() {
        // Reads every temporary status synchronously on the calling thread; an empty result hides
        // the grid and shows tvNoData, leaving the cleared adapter empty.
        val alData = recoverDataBase.recoverDao().getStatusTemp() as ArrayList<Status>
        if (!alData.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
            adapterView.addAll(getListAddedAd(alData))

        } else {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE

        }
    }


    // Inserts ad placeholder items: one at the end for short lists, otherwise every adsGap positions.
    private fun getListAddedAd(arData: ArrayList<Status>): ArrayList<Status> {
        // For example, if adsGap were 3, a list of two items gets a single ad at index 2. A list
        // of seven items gets ads inserted at indices 2 and 5, giving nine entries. The loop bound
        // is taken before any insertion, so it covers only the original count.
        if (arData.size < adsGap) {
            arData.add(arData.size, Status(type = ItemType.AD.ordinal))
        } else {
            val size = arData.size
            for (index in 0 until size) {
                if ((index + 1) % adsGap == 0) {
                    arData.add(index, Status(type = ItemType.AD.ordinal))
                }
            }
        }
        return arData
    }



    /**
     * Works like displayTempStatus, but filters rows by the numeric type held in filterByView.
     */
    private fun displayTempStatusByType() {
        val alData = recoverDataBase.recoverDao().getStatusTempByType(filterByView) as ArrayList<Status>
        Log.e("MediaFileStatusList", alData.toString())

        if (!alData.isNullOrEmpty()) {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility=View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility=View.GONE
            adapterView.addAll(getListAddedAd(alData))
        } else {
            requireView().findViewById<RecyclerView>(R.id.rvViewedStatus).visibility=View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility=View.VISIBLE

        }
    }

    private fun onClickListner() {
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.viewStatusImage -> {
                // HomeAdapter is expected to store the adapter position as an Int in the clicked
                // view's tag; any other tag value makes this cast throw.
                val position = v.tag as Int
                // The pager receives the whole adapter list and the id of the tapped entry, so it
                // can open at that item, and is told it was opened from the home screen.
                activity?.startActivity<FullImagePagerActivity>(
                    Constants.STATUS_DATA to adapterView.getAll(),
                    Constants.ARG_SELECTED_ID to adapterView.list[position].id,
                    Constants.ARG_TYPE to FragmentType.HOME.name
                )
            }
            R.id.ivMore -> {
                val position = v.tag as Int
                // The status is captured here so that the menu callback acts on the item that was
                // tapped, even if the list changes later.
                val status = adapterView.getItem(position)
                val popup = PopupMenu(BaseUtils.context, v)
                try {
                    // Reflection finds the popup's internal helper field named mPopup and calls
                    // setForceShowIcon(true), so the menu items show their icons.
                    val fields = popup.javaClass.declaredFields
                    for (field in fields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field.get(popup)
                            val classPopupHelper =
                                Class.forName(menuPopupHelper.javaClass.name)
                            val setForceIcons = classPopupHelper.getMethod(
                                "setForceShowIcon",
                                Boolean::class.javaPrimitiveType!!
                            )
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    // If the field or method cannot be found, the exception is only printed and
                    // the popup still opens, without icons.
                    e.printStackTrace()
                }
                popup.menuInflater
                    .inflate(R.menu.popup_menu_home_view, popup.menu)
                popup.setOnMenuItemClickListener { item ->
                    when (item?.itemId) {
                        R.id.tvShareMenu -> {
                            // Shares the file by its status_name and tags the share with the
                            // download fragment type.
                            AppGlobal.shareImage(
                                status.status_name,
                                activity!!,
                                "",
                                0,
                                FragmentType.DOWNLOAD.name
                            )
                        }
                        R.id.tvUploadMenu -> {

                            // A signed-in user starts an upload: the two shared id lists are
                            // cleared so selections from an earlier upload do not carry over, then
                            // the full path under ROOT_FILE_PATH is previewed. Signed-out users
                            // are asked to log in.
                            if (pref.login) {
                                Constants.ADDIDLISTUNIQUE.clear()
                                Constants.ADDSUBCATIDLISTUNIQUE.clear()
                                mainActivity?.showImagePreview(Constants.ROOT_FILE_PATH + status.status_name, true)
                            }
                            else{
                                mainActivity?.showLoginConfirm()
                            }
                        }
                    }
                    // Returning true marks every menu click as handled, including ids that no
                    // branch matches.
                    true
                }
                popup.show()
            }
        }
    }
}
