/*
 * Shows a two-column grid of six help cards, one per auto-response feature, each built from a
 * gradient background, an icon, a title and a description. onCreate fills the list and hands it to
 * HelpAdapter, then wires the back arrow.
 */
package com.wa.utility.ui.help

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.wa.utility.R
import com.wa.utility.database.Help
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.utils.SpacesItemDecoration
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity(),View.OnClickListener {

    private var helpAdapter: HelpAdapter? = null
    // setList appends to this field and returns it, so the list passed to the adapter is this
    // field, filled once during onCreate.
    private val alHelp = ArrayList<Help>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        setData()
        clickListener()
    }

    private fun clickListener() {

        ivBack.setOnClickListener(this)
    }

    private fun setData() {
        tvTitle.text = getString(R.string.help)
        ivBack.visibility = View.VISIBLE

        helpAdapter = HelpAdapter()
        helpAdapter?.addAll(setList())
        rvResponse.layoutManager = GridLayoutManager(this, 2)
        rvResponse.adapter = helpAdapter
        // The second argument, 2, matches the grid's span count of 2.
        rvResponse.addItemDecoration(SpacesItemDecoration(15, 2))

    }

    private fun setList(): ArrayList<Help> {
        // Add order is display order: with two columns, the six cards fill three rows, left to
        // right.
        alHelp.add(Help(R.drawable.bg_gradient_sky_blue,R.drawable.by_name_round,getString(R.string.response_by_name),getString(R.string.set_as_response_by_name_on_your_contacts)))
        alHelp.add(Help(R.drawable.bg_gradient_blue,R.drawable.by_message_round,getString(R.string.response_by_message),getString(R.string.set_response_by_message_contacts)))
        alHelp.add(Help(R.drawable.bg_gradient_red,R.drawable.by_everyone_round,getString(R.string.response_by_everyone),getString(R.string.set_response_by_everyone)))
        alHelp.add(Help(R.drawable.bg_gradient_green,R.drawable.by_unknown_contact_round,getString(R.string.response_by_unknown),getString(R.string.set_response_by_unknown_contacts)))
        alHelp.add(Help(R.drawable.bg_gradient_orange,R.drawable.enable_disable_round,getString(R.string.easy_to_enable_disable),getString(R.string.enable_disable_response_contacts)))
        alHelp.add(Help(R.drawable.bg_gradient_yellow,R.drawable.delete_edit,getString(R.string.edit_delete_auto_response),getString(R.string.edit_delete_response_contacts)))
        return alHelp
    }

    // Only the back arrow is registered with this listener, so any other id falls through the when
    // with no action.
    override fun onClick(v: View?) {
        when(v?.id){

            R.id.ivBack -> {
                onBackPressed()
            }
        }
    }


}
