/*
 * Shows the statuses marked permanent in the local database as a three-column grid, lets the user
 * filter them through a spinner, and handles per-item actions. When pref.install is false it only
 * shows a message. Otherwise onViewCreated calls init, which builds the adapter and spinner, and
 * each load then queries the DAO on a background thread with doAsync and fills the adapter in
 * uiThread. getListAddedAd inserts ad placeholder entries into every loaded list. Grid items route
 * clicks to onClick, and an RxBus listener drops items that another screen reports as deleted.
 */
package com.wa.utility.ui.savedstatus

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.wa.utility.R
import com.wa.utility.database.SpinnerData
import com.wa.utility.database.Status
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.base.BaseFragment
import com.wa.utility.ui.fullImagePager.FullImagePagerActivity
import com.wa.utility.ui.main.CustomSpinnerAdapter
import com.wa.utility.ui.main.MainActivity
import com.wa.utility.utils.AppGlobal
import com.wa.utility.utils.BaseUtils
import com.wa.utility.utils.Constants
import com.wa.utility.utils.FragmentType
import com.wa.utility.utils.ItemType
import com.wa.utility.utils.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_saved_status.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class SavedStatusFragment : BaseFragment(), View.OnClickListener {
    /**
     * Selected spinner position. 0 loads every saved status, while 1 (images) or 2 (videos) is
     * passed unchanged to the DAO as the type filter. The SpinnerData ids 1 to 3 are not used for
     * filtering.
     */
    var filterBySaved = 0
    private lateinit var adapterImage: SavedStatusAdapter
    /**
     * Set in onViewCreated by casting the host activity; the cast throws if the fragment is hosted
     * by any other activity.
     */
    private var mainActivity: MainActivity? = null
    private lateinit var customAdapter: CustomSpinnerAdapter
    /**
     * Shared with customAdapter, which is built over this same list before setSpinner fills it.
     */
    private val alDataSpin = arrayListOf<SpinnerData>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_saved_status, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity
        // pref.install decides whether there is anything to show; init runs only in this branch,
        // so the lateinit adapters exist only when it is true.
        if (pref.install) {
            rvImageStatus.visibility = View.VISIBLE
            tvNoData.visibility = View.GONE
            llFilterBy.visibility = View.VISIBLE
            init()
        } else {
            rvImageStatus.visibility = View.GONE
            tvNoData.visibility = View.VISIBLE
            llFilterBy.visibility = View.GONE
            tvNoData.text = getString(R.string.install_whatsapp)
        }
        // Removes an item from the list when another screen reports it as deleted
        mCompositeDisposable.add(RxBus.listen(Bundle::class.java)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only bundles carrying both a "delete" flag and an int "id" are handled; the
                    // match is on Status.id, not on adapter position.
                    if (it.containsKey("delete")) {
                        if (it.containsKey("id")) {
                            val id = it.getInt("id")
                            val index = adapterImage.getAll().indexOfFirst { article ->
                                article.id == id
                            }
                            // An id not currently in the list, for example under another filter,
                            // gives -1 and is ignored.
                            if (index != -1) {
                                adapterImage.removeAt(index)
                            }
                        }
                    }
                }, RxJavaPlugins::onError))
    }

    fun init() {
        adapterImage = SavedStatusAdapter(R.layout.list_item_home_status_changed, this)
        // activity!! throws if the fragment is not attached when init runs.
        customAdapter =CustomSpinnerAdapter(activity!!,alDataSpin)
        rvImageStatus.layoutManager = GridLayoutManager(context, 3)
        rvImageStatus.adapter = adapterImage
        (rvImageStatus.layoutManager as GridLayoutManager).spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapterImage.getItemViewType(position)) {
                    adapterImage.viewTypeItem -> {
                        1
                    }
                    adapterImage.viewTypeAd -> {
                        3
                    }
                    else -> {
                        1
                    }
                }
            }
        }
        setSpinner()
    }

    override fun onResume() {
        super.onResume()
        // Reloads the saved list for the current filter each time the screen resumes, once init
        // has made the list.
        if (pref.install) checkFilter()
    }

    /**
     * Chooses the unfiltered or the by-type query from the current spinner position.
     */
    private fun checkFilter() {
        if (filterBySaved == 0) {
            displayPermanentStatus()
        } else {
            displaypermanentStatusByType()
        }
    }

    /**
     * Positions 0, 1 and 2 become All, Images and Videos; the listener below stores the position
     * itself in filterBySaved.
     */
    private fun setSpinner() {
        alDataSpin.clear()
        var strFilter = resources.getString(R.string.all)
        alDataSpin.add(SpinnerData(1, strFilter, R.drawable.all_green))
        strFilter = resources.getString(R.string.images)
        alDataSpin.add(SpinnerData(2, strFilter, R.drawable.image_green))
        strFilter = resources.getString(R.string.videos)
        alDataSpin.add(SpinnerData(3, strFilter, R.drawable.video_green))
        spinnerFilter.adapter = customAdapter
        spinnerFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            // Recolours the selected view's text and icon to their white variants and then reloads
            // the list for the new filter.
            override fun onItemSelected(parent: AdapterView<*>?, p1: View?, p2: Int, p3: Long) {
                if (parent != null) {
                    val position = parent.selectedItemPosition
                    val tv =parent.findViewById<TextView>(R.id.tvDay)
                    tv.setTextColor(ContextCompat.getColor(activity!!,R.color.colorWhite))
                    filterBySaved = position
                    // Clearing first makes the new query's results replace the list; addAll in the
                    // loaders only appends.
                    adapterImage.list.clear()
                    when (filterBySaved) {
                        0 -> {
                            parent.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.all_white)
                            displayPermanentStatus()
                        }
                        1 -> {
                            parent.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.image_white)
                            displaypermanentStatusByType()
                        }
                        2 -> {
                            parent.findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.video_white)
                            displaypermanentStatusByType()
                        }
                    }
                }
            }
        }
    }

    /**
     * Loads every permanent status. On an empty result it hides the grid and shows tvNoData with
     * whatever text it already has.
     */
    private fun displayPermanentStatus() {
        doAsync {
            val arStatus = recoverDataBase.recoverDao().getStatusPermanent(true) as ArrayList<Status>
            uiThread {
                if (arStatus.isNotEmpty()) {
                    tvNoData.visibility = View.GONE
                    rvImageStatus.visibility = View.VISIBLE
                    adapterImage.addAll(getListAddedAd(arStatus))
                } else {
                    rvImageStatus.visibility = View.GONE
                    tvNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Same as displayPermanentStatus, but filtered by filterBySaved as the type, so it is meant
     * for positions 1 and 2.
     */
    private fun displaypermanentStatusByType() {
        doAsync {
            val arStatus = recoverDataBase.recoverDao().getStatusPermanentByType(true, filterBySaved) as ArrayList<Status>
            uiThread {
                if (arStatus.isNotEmpty()) {
                    tvNoData.visibility = View.GONE
                    rvImageStatus.visibility = View.VISIBLE
                    adapterImage.addAll(getListAddedAd(arStatus))
                } else {
                    rvImageStatus.visibility = View.GONE
                    tvNoData.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivMore -> {
                // Each item view carries its adapter position as an Int tag, which the adapter
                // sets.
                val pos = v?.tag as Int
                val status: Status = adapterImage.getItem(pos)
                val popup = PopupMenu(BaseUtils.context, v)
                // Forces the popup menu to show its item icons
                try {
                    val fields = popup.javaClass.declaredFields
                    for (field in fields) {
                        if ("mPopup" == field.name) {
                            field.isAccessible = true
                            val menuPopupHelper = field.get(popup)
                            val classPopupHelper = Class.forName(menuPopupHelper
                                .javaClass.name)
                            val setForceIcons = classPopupHelper.getMethod(
                                    "setForceShowIcon", Boolean::class.javaPrimitiveType)
                            setForceIcons.invoke(menuPopupHelper, true)
                            break
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                popup.menuInflater.inflate(R.menu.popup_menu, popup.menu)

                popup.setOnMenuItemClickListener { item ->
                    when (item?.itemId) {
                        R.id.tvDeleteMenu -> {
                            // After confirmation, clears the permanent flag in the database on the
                            // calling thread, removes the row from the adapter, then counts the
                            // remaining permanent rows in the background to decide whether to show
                            // the empty message.
                            commonConfirmDialog(activity!!, object : BaseActivity.OnOkClick {
                                override fun onDialogClick() {
                                    recoverDataBase.recoverDao().updateStatus(false, status.downloadTime, status.id)
                                    adapterImage.removeAt(pos)
                                    AppGlobal.deleteStatusFromFolder()
                                    doAsync {
                                        val count = recoverDataBase.recoverDao().getStatusPermanentCount(true)
                                        uiThread {
                                            Log.e("Count+++", count.toString())
                                            // The count covers all permanent statuses regardless
                                            // of the filter, so an emptied filtered view with
                                            // other saved items left does not show the message.
                                            if (count == 0) {
                                                tvNoData.text = getString(R.string.not_found_any_image_status)
                                                tvNoData.visibility = View.VISIBLE
                                            }
                                        }
                                    }

                                }
                            }, getString(R.string.are_you_sure_you_want_to_delete), false, false)

                        }
                        R.id.tvShareMenu -> {
                            // Shares the file by its status_name and tags the share as coming from
                            // the DOWNLOAD fragment type.
                            AppGlobal.shareImage(status.status_name, activity!!, "", 0, FragmentType.DOWNLOAD.name)
                        }
                        R.id.tvUploadMenu -> {
                            // Upload needs a logged-in user. Both unique id lists in Constants are
                            // cleared before the preview opens with the full path ROOT_FILE_PATH
                            // plus status_name.
                            if (pref.login) {
                                Constants.ADDIDLISTUNIQUE.clear()
                                Constants.ADDSUBCATIDLISTUNIQUE.clear()
                                mainActivity?.showImagePreview(Constants.ROOT_FILE_PATH+status.status_name,true)

                            } else {
                                mainActivity?.showLoginConfirm()
                            }
                        }
                    }
                    // Returning true marks every menu click as handled, including ids not matched
                    // above.
                    true
                }
                popup.show()
            }

            R.id.viewStatusImage->{
                val pos = v?.tag as Int
                // Passes the whole adapter list, ad entries included, and the id of the tapped
                // item so the pager can open on it.
                requireActivity().startActivity<FullImagePagerActivity>(
                    Constants.STATUS_DATA to adapterImage.getAll(),
                    Constants.ARG_SELECTED_ID to adapterImage.list[pos].id,
                    Constants.ARG_TYPE to FragmentType.DOWNLOAD.name)
            }
        }
    }

    /**
     * Inserts ad placeholders (Status with type AD) into arData in place and returns the same
     * list. A list shorter than adsGap gets one ad at its end, so an empty list becomes a single
     * ad.
     */
    fun getListAddedAd(arData: ArrayList<Status>): ArrayList<Status> {
        if (arData.size < adsGap) {
            arData.add(arData.size, Status(type = ItemType.AD.ordinal))
        } else
            for (index in 0 until arData.size) {
                if ((index + 1) % adsGap == 0) {
                    arData.add(index, Status(type = ItemType.AD.ordinal))
                }
            }
        return arData
    }
}
