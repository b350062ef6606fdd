/*
 * Shows the user's auto-response rules in a list, filtered by a spinner, and blocks the screen
 * until the app has notification listener access. Rules are read from the local database with
 * doAsync and handed to the adapter in uiThread, where dataFound or noDataFound switch between the
 * list and the empty view. Deleting a rule or switching it on or off first goes through a remote
 * API call. Only after the response passes onStatusFalse does the code change the local database
 * and update or remove the adapter row. Every onResume checks notification access again and
 * reloads all rules.
 */
package com.wa.utility.ui.autoresponse

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.ArrayAdapter

import androidx.recyclerview.widget.LinearLayoutManager

import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.Rules
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.ui.help.HelpActivity
import com.wa.utility.utils.Constants

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_auto_response.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Also handles clicks on row views by id (ivEdit, ivEnableDisableRule, ivDelete), which
 * onClickListner does not register; each of those views must carry its adapter position as an Int
 * tag.
 */
class RulesActivity : BaseActivity(),View.OnClickListener {
    /**
     * Settings.Secure key whose value holds the flattened components of the enabled notification
     * listeners; isNotificationServiceEnabled reads it.
     */
    private val ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners"
    private var enableNotificationListenerAlertDialog: AlertDialog? = null
    lateinit var rulesAdapter:RulesAdapter
    /**
     * Holds the result of the most recent loadRules call and is replaced on every load.
     */
    var rules = ArrayList<Rules>()
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auto_response)
        blurring_view.setBlurredView(clAutoResponse)
        rulesAdapter = RulesAdapter(R.layout.list_item_reply_by,this)
        rvRuleList.layoutManager = LinearLayoutManager(this)
        rvRuleList.adapter = rulesAdapter
        init()
        onClickListner()

    }

    /**
     * Queries every rule on a background thread and touches views only inside uiThread. The result
     * is cast to ArrayList, so the DAO must return one at runtime.
     */
    private fun loadRules() {
        doAsync {
            rules = recoverDataBase.recoverDao().getRuleList() as ArrayList<Rules>
            uiThread {
                if (rules.isNotEmpty()) {
                    dataFound()
                        rulesAdapter.addAll(rules)
                } else {
                    noDataFound()
                }
            }
        }
    }
    private fun getNameTypeRules() {
        doAsync {
            // The type constant is passed in its string form, so the DAO is queried with the text
            // form of the type.
            val nameRules = recoverDataBase.recoverDao().getRulesByType(Constants.AUTO_RESPONSE_TYPE_NAME.toString())
            uiThread {
                if (nameRules.isNotEmpty()) {
                    dataFound()
                        rulesAdapter.addAll(nameRules as ArrayList<Rules>)
                } else {
                    noDataFound()
                }
            }
        }
    }
    private fun getMessageTypeRules() {
        doAsync {
            val messageRules = recoverDataBase.recoverDao().getRulesByType(Constants.AUTO_RESPONSE_TYPE_MESSAGE.toString())
            uiThread {
                if (messageRules.isNotEmpty()) {
                    dataFound()
                        rulesAdapter.addAll(messageRules as ArrayList<Rules>)
                } else {
                    noDataFound()
                }
            }
        }
    }
    private fun getUnknownNumberTypeRules() {
        doAsync {
            // This type and the common-message type each fetch a single rule. The adapter is
            // cleared and the rule is put at index 0, so the list shows only that rule.
            val ruleUnknownNumber = recoverDataBase.recoverDao().getRuleByType(Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER.toString())
            uiThread {
                if (ruleUnknownNumber != null) {
                    dataFound()
                        rulesAdapter.clear()
                        rulesAdapter.addItemAt(0,ruleUnknownNumber)
                } else {
                    noDataFound()
                }
            }
        }
    }
    private fun getCommonMessage() {
        doAsync {
            val commonMessageRule = recoverDataBase.recoverDao().getRuleByType(Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE.toString())
            uiThread {
                if (commonMessageRule != null) {
                    dataFound()
                        rulesAdapter.clear()
                        rulesAdapter.addItemAt(0,commonMessageRule)
                } else {
                    noDataFound()
                }
            }
        }
    }
    /**
     * The header row and master switch are hidden only when the adapter is empty. The empty view
     * replaces the list in every case.
     */
    fun noDataFound() {
        if (rulesAdapter.getAll().size == 0) {
            llReplyByName.visibility = View.GONE
            ivEnableDisable.visibility = View.GONE
        }
        llNoDataFound.visibility = View.VISIBLE
        rvRuleList.visibility = View.GONE
    }

    fun dataFound() {
        llReplyByName.visibility = View.VISIBLE
        ivEnableDisable.visibility = View.VISIBLE
        llNoDataFound.visibility = View.GONE
        rvRuleList.visibility = View.VISIBLE
    }
    /**
     * Runs on every return to the screen, so access granted in system settings takes effect
     * without restarting the activity.
     */
    override fun onResume() {
        super.onResume()
        checkPermission()
    }
    private fun init() {
        ivBack.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.auto_response)
        ivMore.setImageResource(R.drawable.help)
        ivMore.visibility = View.VISIBLE
        // Spinner positions 0 to 4 map to the cases in onItemSelected. The order of
        // R.array.array_reply_by must match them: all, name, message, unknown number, common
        // message.
        val adapter = ArrayAdapter(this, R.layout.listitem_reply_by_spinner, resources.getStringArray(R.array.array_reply_by))
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spReplyBy.adapter = adapter
        spReplyBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Any position outside 0 to 4 loads nothing and leaves the views as they are.
                when (position) {
                    0 -> {
                        loadRules()
                    }
                    1 -> {
                        getNameTypeRules()
                    }
                    2 -> {
                        getMessageTypeRules()
                    }
                    3 -> {
                        getUnknownNumberTypeRules()
                    }
                    4 -> {
                        getCommonMessage()
                    }
                }
            }
        }
    }
    fun setLayoutParam(dialog: Dialog) {
        val lp = android.view.WindowManager.LayoutParams()
        // Starts from the dialog window's current attributes, so only width and height change to
        // fill the screen.
        lp.copyFrom(dialog.window?.attributes)
        lp.width = android.view.WindowManager.LayoutParams.MATCH_PARENT
        lp.height = android.view.WindowManager.LayoutParams.MATCH_PARENT
        dialog.window?.attributes = lp
    }

    private fun checkPermission() {
        // The rules load first whatever the permission state, so the list is filled even while the
        // blur covers it.
        loadRules()
        if (!isNotificationServiceEnabled()) {
            blurring_view.visibility = View.VISIBLE
            llPermission.visibility = View.VISIBLE
            // When access is missing, blurring_view (tied to clAutoResponse in onCreate) is shown
            // and the content is disabled. Only llPermission's tvEnable path leads to settings.
            enableDisableView(clAutoResponse, false)
            ivEnableDisable.setImageResource(R.drawable.off_switch)
        } else {
            blurring_view.visibility = View.GONE
            llPermission.visibility = View.GONE
            enableDisableView(clAutoResponse, true)
            ivEnableDisable.setImageResource(R.drawable.on_switch)
        }
    }
    private fun isNotificationServiceEnabled(): Boolean {
        var enabled = false
        val pkgName = packageName
        val flat = Settings.Secure.getString(contentResolver,
                ENABLED_NOTIFICATION_LISTENERS)
        if (flat != null) {
            // Plain substring test on the package name. A null setting, meaning no listener has
            // ever been enabled, leaves the result false.
            enabled = flat.contains(pkgName)
        }
        return enabled
    }

    private fun onClickListner() {
        ivBack.setOnClickListener(this)
        ivAdd.setOnClickListener(this)
        tvSetRules.setOnClickListener(this)
        ivMore.setOnClickListener(this)
        ivEnableDisable.setOnClickListener(this)
        tvEnable.setOnClickListener(this)
    }
    override fun onClick(v: View?) {
        when (v?.id)

        {
            R.id.ivBack -> finish()
            R.id.ivAdd, R.id.tvSetRules -> {
                startActivity<AddWhatsappRuleActivity>()
            }
            R.id.ivEnableDisable -> {
                // Confirmation only opens the system notification listener settings; the switch
                // image updates on the next onResume through checkPermission.
                commonConfirmDialogWithButtons(this@RulesActivity, object : OnOkClick {
                    override fun onDialogClick()
                    {
                        startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
                    }},
                        resources.getString(R.string.are_you_sure_you_want_to_delete_service),resources.getString(R.string.yes),getString(R.string.cancel),false,false)

            }
            R.id.tvEnable -> startActivity(Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"))
            R.id.ivMore -> {
                startActivity<HelpActivity>()
            }
            R.id.ivEdit->{
                // v.tag must be an Int position, or the cast throws.
                val position = v.tag as Int
                startActivity<AddWhatsappRuleActivity>(Constants.ARG_RULE to rulesAdapter.getItem(position))
            }
            R.id.ivEnableDisableRule->{
                val position = v.tag as Int
                // Sends the opposite of the current value. For example, isEnabled 1 sends 0, and
                // any other value, such as 0, sends 1.
                var inverseStatus = 1
                if(rulesAdapter.getItem(position).isEnabled==inverseStatus)
                    inverseStatus=0
                else
                    inverseStatus=1
                enableDisableRule(inverseStatus, rulesAdapter.getItem(position).id,position)
            }
           R.id. ivDelete->{
               val position = v.tag as Int
                // The position is captured when the dialog is built, and the item at that position
                // is looked up again only when Yes is tapped.
                var yesButtonAction = object : OnOkClick {
                    override fun onDialogClick() {
                        deleteRule(rulesAdapter.getItem(position).id,position)
                    }
                }
               commonConfirmDialog(this, yesButtonAction, getString(R.string.are_you_sure_you_want_to_delete), false, false)

            }
        }
    }


    /**
     * Called only after the server confirms the delete. The row is removed by position, and the
     * empty view is shown once the last row is gone.
     */
    private fun deleteRuleFromDb(ruleId: Int, position: Int) {
        doAsync {
            recoverDataBase.recoverDao().deleteRule(ruleId)
            uiThread {
                toast(resources.getString(R.string.delete_rule_successfully), false)
                rulesAdapter.removeAt(position)
                if(rulesAdapter.getAll().size == 0){
                    noDataFound()
                }
            }
        }
    }
    private fun deleteRule(ruleId: Int,position: Int) {
        // Writes into the map field shared from the base class. enableDisableRule also adds an
        // isEnabled entry to the same map.
        map[getString(R.string.param_id)] = ruleId.toString()
        val observable = requestInterface.deleteRule(map)
        // The subscription is added to mCompositeDisposable only when callApi returns an
        // observable. Network errors go to onResponseFailure and change no local data.
        callApi(observable, true)
                ?.subscribe(Consumer<BaseResponse<Any>> { response -> onDeleteRule(response,ruleId,position) },
                        Consumer<Throwable> { throwable -> onResponseFailure(throwable, true) })?.let { mCompositeDisposable.add(it) }
    }

    private fun onDeleteRule(resp: BaseResponse<Any>, ruleId: Int,position: Int) {
        // A true result from onStatusFalse means the server rejected the request, so the local
        // rule is kept.
        if(onStatusFalse(resp, true)){
            return
        }else{
            deleteRuleFromDb(ruleId,position)
        }
    }

    /**
     * enableDisable is 0 or 1, as computed in onClick, and is sent as a string under
     * param_isEnabled.
     */
    private fun enableDisableRule(enableDisable: Int, ruleId: Int,position: Int) {
        map[getString(R.string.param_id)] = ruleId.toString()
        map[getString(R.string.param_isEnabled)] = enableDisable.toString()
        val observable = requestInterface.manageRuleStatus(map)
        callApi(observable, true)
                ?.subscribe(Consumer<BaseResponse<Any>> { response -> onManageRuleStatus(response,enableDisable,ruleId,position) },
                        Consumer<Throwable> { throwable -> onResponseFailure(throwable, true) })?.let { mCompositeDisposable.add(it) }
    }

    private fun onManageRuleStatus(resp: BaseResponse<Any>,enableDisable:Int,ruleId: Int,position: Int) {
        // As with delete, the local status changes only after the server accepts the new value.
        if(onStatusFalse(resp, true)){
            return
        }else{
            updateRuleStatus(enableDisable,ruleId,position)
        }
    }
    private fun updateRuleStatus(enableDisable: Int, ruleId: Int, position: Int) {
        // The database is written off the main thread. The adapter item is then changed in place
        // and passed to update so that row redraws with the new isEnabled.
        doAsync {
            recoverDataBase.recoverDao().updateRuleStatus(enableDisable,ruleId)
            uiThread {
                val ruleDetail:Rules = rulesAdapter.getItem(position)
                ruleDetail.isEnabled = enableDisable
                rulesAdapter.update(position,ruleDetail)
            }

        }
    }
}
