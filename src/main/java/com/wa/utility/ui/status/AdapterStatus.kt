/*
 * Shows a list of status thumbnails in a RecyclerView, each loaded by Glide from ROOT_FILE_PATH
 * plus the item's status_name. addAll replaces the whole list and redraws it. click must be called
 * before any row is bound, because binding reads the lateinit listener.
 */
package com.wa.utility.ui.status

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.makeramen.roundedimageview.RoundedImageView
import com.wa.utility.R
import com.wa.utility.database.Status
import com.wa.utility.utils.Constants

class AdapterStatus(val context: Context) :
    RecyclerView.Adapter<AdapterStatus.ViewHolder>() {
    /**
     * This is set only through click, and reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var clickListener: View.OnClickListener
    var statusList: ArrayList<Status> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(context).inflate(R.layout.list_item_status, parent, false)
        )
    }

    class ViewHolder(itemVIew: View) : RecyclerView.ViewHolder(itemVIew) {
        val status: RoundedImageView = itemVIew.findViewById(R.id.ivStatus)
        val clStatus: ConstraintLayout = itemVIew.findViewById(R.id.clStatus)
    }

    override fun getItemCount(): Int {
        return statusList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(holder.itemView).load(Constants.ROOT_FILE_PATH + statusList[position].status_name)
            .into(holder.status)
        holder.clStatus.setOnClickListener(clickListener)
        // The tag carries the adapter position so the one shared listener can read which row was
        // tapped.
        holder.clStatus.tag = position
    }


    fun addAll(userList: ArrayList<Status>) {
        // Clearing first makes this a replace, not an append; passing statusList itself would
        // leave it empty.
        statusList.clear()
        statusList.addAll(userList)
        notifyDataSetChanged()
    }

    fun click(setClick: View.OnClickListener) {
        clickListener = setClick;
    }

}
