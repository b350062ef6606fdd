/*
 * Lets the user clear the statuses that the recover database flags as permanent. A count query at
 * creation picks between a delete prompt and an empty-storage message. Tapping delete clears the
 * flag on each row in the background, then relabels the button so the next tap closes the screen.
 */
package com.wa.utility.ui.deletestorage

import android.os.Bundle
import android.util.Log
import android.view.View
import com.wa.utility.R
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.utils.AppGlobal
import kotlinx.android.synthetic.main.activity_delete_storage.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DeleteStorageActivity : BaseActivity(), View.OnClickListener {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_delete_storage)
        init()
        onClickListner()
    }

    fun init() {
        // When no rows have the permanent flag, the delete button is hidden, so deletion cannot
        // start on empty storage.
        if (recoverDataBase.recoverDao().getStatusPermanentCount(true) != 0) {
            tvDelete.visibility = View.VISIBLE
            tvDeleteDesc.text = getString(R.string.delete_your_download_status_from_wa_utility)
        } else {
            tvDelete.visibility = View.GONE
            tvDeleteDesc.text = getString(R.string.empty_storage)
        }

    }

    private fun onClickListner() {
        ivBackView.setOnClickListener(this)
        tvDelete.setOnClickListener(this)
        tvCancel.setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        val id = v?.id
        if ((id != null && id == R.id.ivBackView) || (id != null && id == R.id.tvCancel)) {
            onBackPressed()
        } else if (id != null && id == R.id.tvDelete) {

            // After deleteMemory relabels the button to back, a tap on the same button just
            // finishes.
            if (tvDelete.text.toString() == getString(R.string.delete)) {
                showLoader()
                deleteMemory()
            } else {
                finish()
            }
        }
    }

    private fun deleteMemory() {
        val statusPermanent = recoverDataBase.recoverDao().getStatusPermanent(true)
        doAsync {

            for (i in 0 until statusPermanent.size) {
                Log.e("DeleteStatusName", "" + statusPermanent[i])
                // Each row gets its permanent flag set to false, matched by its download time and
                // id.
                recoverDataBase.recoverDao().updateStatus(false, statusPermanent[i].downloadTime,statusPermanent[i].id)
                AppGlobal.deleteStatusFromFolder()
            }
            uiThread {
                // Posted one second after the loop ends, even for an empty list; hiding cancel
                // leaves only the finishing tap.
                handler.postDelayed(Runnable {
                    toast(getString(R.string.delete_successfully), false)
                    tvCancel.visibility = View.GONE
                    tvDelete.text = getString(R.string.back)
                    hideLoader()
                }, 1000)
            }
        }


    }

    override fun onBackPressed() {
        onForwordClick {
            finish()
        }
    }

}
