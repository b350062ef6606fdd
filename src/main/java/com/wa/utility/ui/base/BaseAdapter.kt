/*
 * Keeps a generic RecyclerView adapter's items in one mutable list and turns each position into a
 * bound view. onCreateViewHolder inflates the constructor layout unless an OnLayoutSelector gives
 * one for the view type. Both bind paths hand the item to the subclass's onBind and then to the
 * onViewHolderBind hook. Filtering asks the OnFilterBind callback for matches off the main thread
 * and then swaps them into list. Every mutator edits list first and then notifies RecyclerView, so
 * items should be changed through these methods.
 */
package com.wa.utility.ui.base

import android.content.Context
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.wa.utility.WhatsApp
import com.wa.utility.data.pref.AppPref
import com.wa.utility.database.RecoverDao
import com.wa.utility.utils.ADS_GAP
import com.wa.utility.utils.BIG_ADS_GAP
import com.wa.utility.utils.NativeAdsLoader

/**
 * The default layout of 0 is not a valid resource, so a subclass passes a real layout or sets a
 * selector that answers for every view type it uses.
 */
abstract class BaseAdapter<T> constructor(private var layout: Int = 0) : RecyclerView.Adapter<BaseAdapter.ViewHolder>(), Filterable {

    val TAG: String = javaClass.simpleName
    val list = arrayListOf<T>()
    val map = hashMapOf<String, String>()

    private var mOnFilterBind: OnFilterBind<in T>? = null
    private var mOnLayoutSelector: OnLayoutSelector? = null
    private var mContext: Context
    val pref: AppPref by lazy { WhatsApp.getInstance().appPreferencesHelper }

    var recoverDataBase: RecoverDao.RecoverDataBase

    fun setOnFilter(mOnFilterBind: OnFilterBind<in T>) {
        this.mOnFilterBind = mOnFilterBind
    }

    fun setOnLayoutSelector(mOnLayoutSelector: OnLayoutSelector) {
        this.mOnLayoutSelector = mOnLayoutSelector
    }

    init {
        mContext = WhatsApp.getInstance()
        // The !! throws if the application returns no DAO, so an adapter can only be built once
        // that DAO is available.
        recoverDataBase = WhatsApp.getInstance().getBeoShopDao()!!
    }

    open fun onViewHolderBind(viewHolder: ViewHolder) {}

    abstract fun onBind(view: View, position: Int, item: T, vararg payloads: MutableList<Any>)

    protected var adsGap = BIG_ADS_GAP
    protected var listAdsGap = ADS_GAP
    protected var adsHashMap = SparseArray<Any>()
    val nativeAdsLoader by lazy {
        NativeAdsLoader(WhatsApp.getInstance())
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapter.ViewHolder {

        // A selected layout is used for this view type only; a null choice keeps the default
        val selected = mOnLayoutSelector?.selectLayout(viewType) ?: layout
        val inflater = LayoutInflater.from(parent.context)
        return ViewHolder(inflater.inflate(selected, parent, false), parent.context)
    }

    /**
     * With no payloads, super falls through to the two-argument onBindViewHolder for a full bind.
     * Otherwise the whole payload list reaches onBind as its single vararg element, so a partial
     * update arrives as payloads[0].
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            onBind(holder.bindView, position, list[position], payloads)
            onViewHolderBind(holder)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        onBind(holder.bindView, position, list[position])
        onViewHolderBind(holder)
    }

    /**
     * Ids equal positions, so after addItemAt(0, x) the item that had id 0 reports id 1.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun getItem(position: Int): T {
        return list[position]
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(searchKey: CharSequence?): FilterResults {
                // No callback or a null result gives no values. This runs on the filter's worker
                // thread, so it must not touch list.
                val filterList = mOnFilterBind?.onFilter(searchKey.toString()) as ArrayList<T>?
                val filterResults = FilterResults()
                filterResults.values = filterList
                return filterResults
            }

            override fun publishResults(search: CharSequence?, result: FilterResults?) {
                // The filtered items replace the whole list, so the next search must filter from
                // the callback's own source, not from list. No values leave it empty.
                list.clear()
                list.addAll(result?.values as ArrayList<T>? ?: arrayListOf())
                notifyDataSetChanged()
            }
        }
    }

    /**
     * index must lie in 0..list.size. Only this one insertion is announced, so the rows after it
     * shift without being rebound.
     */
    fun addItemAt(index: Int, item: T) {
        list.add(index, item)
        notifyItemInserted(index)
    }

    fun clear() {
        list.clear()
        notifyDataSetChanged()
    }

    /**
     * Replaces the contents rather than appending, the same as updateData. appendAll keeps the
     * existing items.
     */
    fun addAll(dataList: ArrayList<T>) {
        list.clear()
        list.addAll(dataList)
        notifyDataSetChanged()
    }

    fun appendAll(dataList: ArrayList<T>) {
        list.addAll(dataList)
        notifyDataSetChanged()
    }

    fun updateData(data: ArrayList<T>) {
        list.clear()
        list.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * position must already exist in list, or the set throws IndexOutOfBoundsException before any
     * notification is sent. removeAt follows the same rule.
     */
    fun update(position: Int, model: T) {
        list[position] = model
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        list.removeAt(position)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list rather than a copy, so edits made through it reach the adapter without
     * any RecyclerView notification.
     */
    fun getAll(): ArrayList<T> {
        return list
    }

    open fun selectMyLayout(itemViewType: Int): Int? {
        return null
    }

    /**
     * performFiltering casts the returned list to ArrayList<T>, so it should hold only T items. A
     * null result leaves the adapter empty.
     */
    interface OnFilterBind<T> {
        fun onFilter(searchKey: String): ArrayList<in T>?
    }

    interface OnLayoutSelector {
        fun selectLayout(itemViewType: Int): Int?
    }

    /**
     * bindView is simply view, the same object handed to RecyclerView as itemView.
     */
    class ViewHolder(val view: View, val context: Context) : RecyclerView.ViewHolder(view) {
        val bindView: View
            get() = view
    }

    interface ProductItemActionListener {

        fun onItemTap(imageView: ImageView)
    }

}
