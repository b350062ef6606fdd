/*
 * Creates or edits an auto-response rule: the user picks a match type from a spinner, then fills
 * in a title, the incoming text and a reply, and saves. Saving runs in a fixed order. onClick
 * checks the title, and addRule builds a Rules object from the form and checks the local database
 * for duplicates of that type. saveRule then sends the fields to the server, and only a successful
 * response lets addRuleToDb write the same object locally and show a confirmation. The `rule`
 * field is set only when an existing rule comes in the intent, and it switches the whole flow into
 * edit mode.
 */
package com.wa.utility.ui.autoresponse

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter

import com.wa.utility.R
import com.wa.utility.database.BaseResponse
import com.wa.utility.database.Rules
import com.wa.utility.ui.base.BaseActivity
import com.wa.utility.utils.Constants

import kotlinx.android.synthetic.main.activity_add_whatsapp_rule.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class AddWhatsappRuleActivity : BaseActivity(), View.OnClickListener {

    /**
     * Spinner position of the chosen match type, written by the selection callback and read by
     * addRule, which compares it with the Constants type values and stores it as a string in
     * Rules.type, so spinner order and those constants must agree.
     */
    var containsType: Int = 0
    /**
     * Rule being edited, or null when adding; when set it changes the button label, carries id and
     * isEnabled into the saved object, skips the one-per-type checks and selects the update action
     * sent to the server.
     */
    var rule: Rules? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_whatsapp_rule)
        init()
        onClickListner()
    }

    private fun init() {
        ivBack.visibility = View.VISIBLE
        tvTitle.text = getString(R.string.add_rule)

        loadNativeAds(flAdPlaceHolder, true)
        // Entries come from array_contains and their positions act as the type codes, so
        // reordering that array changes the type each rule is saved with.
        var adapter = ArrayAdapter<String>(
                this,
                R.layout.listitem_spinner,
                resources.getStringArray(R.array.array_contains)
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spContains.adapter = adapter

        // An existing rule passed in means the screen edits it instead of adding a new one
        if (intent.hasExtra(Constants.ARG_RULE)) {
            // The cast requires the extra to be a Rules instance; a missing or different value
            // throws here.
            rule = intent.getSerializableExtra(Constants.ARG_RULE) as Rules
            setData()
        }
        spContains.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            // Every selection, including the one setData triggers, first makes both sections
            // visible and then hides per type: unknown-number and common-message rules keep only
            // the reply box, and a position outside the four known types hides the message section
            // entirely.
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                containsType = position
                llMessage.visibility = View.VISIBLE
                tlIncomingMessage.visibility = View.VISIBLE

                if (position == Constants.AUTO_RESPONSE_TYPE_NAME) {
                    setNameHint()
                } else if (position == Constants.AUTO_RESPONSE_TYPE_MESSAGE) {
                    setMessageHint()
                } else if (position == Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER) {
                    setUnknownNumberHint()
                    tlIncomingMessage.visibility = View.GONE
                } else if (position == Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE) {
                    setCommonUserHint()
                    tlIncomingMessage.visibility = View.GONE
                } else {
                    llMessage.visibility = View.GONE
                }
            }
        }
    }

    // Filled in after a short delay so the spinner selection callback does not override the fields
    private fun setData() {
        handler.postDelayed({
            rule?.let {
                etRuleTitle.setText(it.title)
                // The stored type string is parsed back into a spinner position, so a type that is
                // not an integer throws NumberFormatException.
                spContains.setSelection(Integer.parseInt(it.type))
                // Name rules keep their match text in username and all other types in
                // incoming_message, the same split addRule uses when writing.
                if (it.type == Constants.AUTO_RESPONSE_TYPE_NAME.toString()) {
                    etIncoming.setText(it.username)
                } else {
                    etIncoming.setText(it.incoming_message)
                }
                etOutgoingMessage.setText(it.outgoing_message)
                tvAddRule.text = resources.getString(R.string.save)
            }
        }, 150)
    }

    private fun isValid(): Boolean {
        // Only the title is checked; empty incoming or reply text passes.
        if (etRuleTitle.text!!.isEmpty()) {
            toast(resources.getString(R.string.enter_rule_title), true)
            return false
        }

        return true
    }


    fun setNameHint() {
        etIncoming.hint = resources.getString(R.string.incoming_name_contains)
        etOutgoingMessage.hint = resources.getString(R.string.reply_message_for_name)
    }

    fun setMessageHint() {
        etIncoming.hint = resources.getString(R.string.incoming_message_contains)
        etOutgoingMessage.hint = resources.getString(R.string.reply_message_for_message)
    }

    fun setUnknownNumberHint() {
        etOutgoingMessage.hint = resources.getString(R.string.reply_message_for_unknown_number)
    }

    fun setCommonUserHint() {
        etOutgoingMessage.hint = resources.getString(R.string.reply_message_for_common_user)
    }

    private fun onClickListner() {
        ivBack.setOnClickListener(this)
        tvAddRule.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.tvAddRule -> {
                if (isValid()) {
                    addRule()
                }
            }
        }
    }

    private fun addRule() {
        // A new object is built on every save; copying id and isEnabled from the edited rule keeps
        // its identity and enabled state instead of starting a fresh rule.
        val rules = Rules()
        if (rule != null) {
            rules.id = rule!!.id
            rules.isEnabled = rule!!.isEnabled
        }
        rules.title = etRuleTitle.text.toString()
        rules.type = containsType.toString()


        // Only name and message types record incoming text; for other types username and
        // incoming_message keep the defaults of Rules().
        if (containsType == Constants.AUTO_RESPONSE_TYPE_NAME) {
            rules.username = etIncoming.text.toString()
        } else if (containsType == Constants.AUTO_RESPONSE_TYPE_MESSAGE) {
            rules.incoming_message = etIncoming.text.toString()
        }

        rules.outgoing_message = etOutgoingMessage.text.toString()

        // Unknown-number and common-message rules may exist only once; name and message rules must be unique
        if (containsType == Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER) {
            // The existing-row check counts only when adding; an edit saves even though a rule of
            // this type is already stored.
            if (recoverDataBase.recoverDao().getRuleByType(Constants.AUTO_RESPONSE_TYPE_UNKNOWN_NUMBER.toString()) != null && rule == null) {
                toast(resources.getString(R.string.error_already_add_rule), true)
            } else {
                saveRule(rules)
            }
        } else if (containsType == Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE) {
            if (recoverDataBase.recoverDao().getRuleByType(Constants.AUTO_RESPONSE_TYPE_COMMON_MESSAGE.toString()) != null && rule == null) {
                toast(resources.getString(R.string.error_already_add_rule), true)
            } else {
                saveRule(rules)
            }

        } else if (containsType == Constants.AUTO_RESPONSE_TYPE_NAME) {
            // Keeping the same name skips the lookup, because the only match would be the rule
            // itself; a changed name saves only if no stored rule has it. Example: editing a rule
            // for "Office" and keeping "Office" saves directly, while changing it to "Team" saves
            // only if getRuleByName("Team") returns null.
            if (rule != null) {
                if (etIncoming.text.toString() != rule!!.username) {
                    if (!isAlreadyAddedName(etIncoming.text.toString())) {
                        saveRule(rules)
                    } else {
                        toast(resources.getString(R.string.error_already_add_rule_with_name), true)
                    }
                } else {
                    saveRule(rules)
                }
            } else {
                if (!isAlreadyAddedName(etIncoming.text.toString())) {
                    saveRule(rules)
                } else {
                    toast(resources.getString(R.string.error_already_add_rule_with_name), true)
                }
            }
        } else if (containsType == Constants.AUTO_RESPONSE_TYPE_MESSAGE) {
            // Same pattern as names, compared against incoming_message and checked with
            // getRuleByMessage.
            if (rule != null) {
                if (etIncoming.text.toString() != rule!!.incoming_message) {
                    if (!isAlreadyAddedMessage(etIncoming.text.toString())) {
                        saveRule(rules)
                    } else {
                        toast(resources.getString(R.string.error_already_add_rule_with_message), true)
                    }
                } else {
                    saveRule(rules)
                }
            } else {
                if (!isAlreadyAddedMessage(etIncoming.text.toString())) {
                    saveRule(rules)
                } else {
                    toast(resources.getString(R.string.error_already_add_rule_with_message), true)
                }
            }
        } else {
            // Types outside the four known ones are saved without any duplicate check.
            saveRule(rules)
        }
    }

    /**
     * Runs only after the server accepted the rule; the database write happens on a background
     * thread, the dialog is shown on the UI thread, and the screen closes only once the user
     * confirms and the onForwordClick callback runs.
     */
    private fun addRuleToDb(rules: Rules) {
        doAsync {
            recoverDataBase.recoverDao().insertOrUpdateRule(rules)
            uiThread {
                commonConfirmDialog(this@AddWhatsappRuleActivity, object : BaseActivity.OnOkClick {
                    override fun onDialogClick() {
                        onForwordClick {
                            finish()
                        }
                    }
                }, getString(R.string.rule_add_successfully), false, true)
            }
        }
    }


    private fun isAlreadyAddedName(name: String): Boolean {
        return recoverDataBase.recoverDao().getRuleByName(name) != null
    }

    private fun isAlreadyAddedMessage(message: String): Boolean {
        return recoverDataBase.recoverDao().getRuleByMessage(message) != null
    }

    private fun saveRule(rules: Rules) {
        // `map` is not declared in this class and is filled again on every save; its keys come
        // from string resources, so renaming those strings changes the parameter names sent.
        map.put(getString(R.string.param_title), rules.title)
        map.put(getString(R.string.param_username), rules.username)
        map.put(getString(R.string.param_incoming_message), rules.incoming_message)
        map.put(getString(R.string.param_outgoing_message), rules.outgoing_message)
        map.put(getString(R.string.param_type), rules.type)
        // Action "2" updates an existing rule, "1" adds a new enabled one
        if (rule != null) {
            map.put(getString(R.string.param_action), "2")
            // The edited rule's enabled state is sent unchanged, so editing never re-enables or
            // disables a rule.
            map.put(getString(R.string.param_isEnabled), rule!!.isEnabled.toString())
        } else {
            map.put(getString(R.string.param_action), "1")
            map.put(getString(R.string.param_isEnabled), "1")
        }

        // When adding, this is whatever id Rules() starts with, since nothing copies one in.
        map.put(getString(R.string.param_id), rules.id.toString())

        // The safe calls skip subscribing when callApi returns null; otherwise success goes to
        // onAddRule, errors go to onResponseFailure, and the subscription is added to
        // mCompositeDisposable.
        callApi(requestInterface.saveRule(map), true)?.subscribe({ resp ->
            onAddRule(resp, rules)
        }, {
            onResponseFailure(it, true)
        })?.let {
            mCompositeDisposable.add(
                    it
            )
        }
    }

    private fun onAddRule(resp: BaseResponse<Any>, rules: Rules) {
        // When onStatusFalse returns true the server rejected the rule, and returning here leaves
        // the local database untouched.
        if (onStatusFalse(resp, true))
            return

        addRuleToDb(rules)
    }
}
