/*
 * Builds, sends and deletes call diversion rules for a primary line and an optional secondary
 * line, and derives rule options and line labels from a cached diversion object.
 * createDiversionRule compares the submitted view object with mCallDiversionViewObject, when that
 * is set, so that only changed numbers are sent; cleared numbers are deleted only after the update
 * has not returned false. fetchDiversionRule fills mDiversionsObject from the service and reuses
 * it afterwards. getRuleOptions, isMultiline and the label getters read that field, so they return
 * empty or false results until a fetch has stored it.
 */
package app.event.ui

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject
import com.evrizo.mobile.android.rx.services.diversion.model.Diversion
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionLineRules
import com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionRules
import diversion3.DiversionService
import diversionutils.DiversionLabels
import logging.Logger
import java.util.Locale

class AddEditCallDiversionViewModel : ViewModel() {

    /**
     * Tag passed to every Logger.log call in this class.
     */
    val TAG = "AddEditCallDiversionViewModel"

    /**
     * Assigned only by fetchDiversionRule, and only when the service returns a non-null object;
     * every reader checks isInitialized first, directly or through isMultiline.
     */
    lateinit var mDiversionsObject: com.evrizo.mobile.android.rx.services.diversion.model.Diversion
    /**
     * The rule being edited; while it is unassigned, createDiversionRule treats both numbers as
     * changed and getRuleOptions offers every rule type.
     */
    lateinit var mCallDiversionViewObject: CallDiversionViewObject

    fun createDiversionRule(callDiversionViewObject: CallDiversionViewObject) = liveData(viewModelScope.coroutineContext) {

        var deleteLine1 = false
        var deleteLine2 = false

        var lineRules = arrayListOf<UserDiversionLineRules>()

        // A number counts as changed unless an existing view object is set and TextUtils.equals
        // matches, so two nulls match; e.g. old primary "123" and new "123" give false and nothing
        // is sent for PRIMARY.
        val isPrimaryNumberChanged = !(hasCallDiversionViewObject() && TextUtils.equals(callDiversionViewObject.phoneNumberPrimary, mCallDiversionViewObject.phoneNumberPrimary))
        val isSecondaryNumberChanged = !(hasCallDiversionViewObject() && TextUtils.equals(callDiversionViewObject.phoneNumberSecondary, mCallDiversionViewObject.phoneNumberSecondary))

        // A changed non-empty number becomes a rule to send, and a changed empty or null number is
        // only marked for deletion; an unchanged number is neither sent nor deleted.
        if(isPrimaryNumberChanged) {
            if (!TextUtils.isEmpty(callDiversionViewObject.phoneNumberPrimary)) {
                lineRules.add(
                    buildLineRules(
                        callDiversionViewObject.phoneNumberPrimary!!,
                        UserDiversionLineRules.LineType.PRIMARY,
                        callDiversionViewObject.diversionRoutingRulesType
                    )
                )
            } else {
                deleteLine1 = true
            }
        }

        // The secondary number is considered only when isMultipleLines is set; otherwise it is
        // ignored even if changed, and deleteLine2 stays false.
        if (callDiversionViewObject.isMultipleLines && isSecondaryNumberChanged) {
            if (!TextUtils.isEmpty(callDiversionViewObject.phoneNumberSecondary)) {
                lineRules.add(
                    buildLineRules(
                        callDiversionViewObject.phoneNumberSecondary!!,
                        UserDiversionLineRules.LineType.SECONDARY,
                        callDiversionViewObject.diversionRoutingRulesType
                    )
                )
            } else {
                deleteLine2 = true
            }
        }

        // The list may be empty, for example when the only change was clearing a number; the
        // update call is still made.
        val diversion = com.evrizo.mobile.android.rx.services.diversion.model.Diversion(
            null,
            lineRules
        )

        Logger.log(TAG, diversion.toJson(true))

        // Only a result equal to false stops here; any other result goes on to the deletes and
        // then emits true.
        val result = DiversionService.updateDiversion(null, diversion)
        Logger.log(TAG, "createDiversionRule $result")
        if (result == false) {// if update operation was not successful then do not delete anything
            emit(false)
            return@liveData
        }

        if (deleteLine1 || deleteLine2) { // in case multiline and one line already exist should delete other server rules and update local rules on API call success

            // Each cleared line is deleted; with both cleared, PRIMARY goes first, then SECONDARY.
            if (deleteLine1) {
                // The rule type comes from the submitted view object, and delete results are only
                // logged, so emit(true) follows whatever they return.
                val deleteLine1Rules = DiversionService.deleteDiversionRule("PRIMARY", callDiversionViewObject.diversionRoutingRulesType.name)
                Logger.log(TAG, "createDiversionRule delete PRIMARY $deleteLine1Rules")
            }
            if (deleteLine2) {
                val deleteLine2Rules = DiversionService.deleteDiversionRule("SECONDARY", callDiversionViewObject.diversionRoutingRulesType.name)
                Logger.log(TAG, "createDiversionRule delete SECONDARY $deleteLine2Rules")
            }
        }

        emit(true)
    }

    /**
     * Emits true when the delete succeeded (on a multiline account, on either line) and false
     * when it failed. The multiline branch deletes PRIMARY and then SECONDARY for the same rule
     * type.
     */
    fun deleteDiversionRule(ruleType: UserDiversionRules.RuleType, multiline: Boolean) = liveData(
        viewModelScope.coroutineContext
    ) {
        // A call counts as successful when it returns a non-null String; in the multiline branch
        // both calls always run, and one non-null result is enough for true.
        var deleteLine1Rules: String?
        var deleteLine2Rules: String?
        if(!multiline) {
            deleteLine1Rules = DiversionService.deleteDiversionRule(
                "PRIMARY",
                ruleType.name
            )

            Logger.log(TAG, "deleteDiversionRule PRIMARY $deleteLine1Rules")
            emit(deleteLine1Rules != null)
            return@liveData

        } else {
            deleteLine1Rules = DiversionService.deleteDiversionRule("PRIMARY", ruleType.name)
            Logger.log(TAG, "deleteDiversionRule multiline PRIMARY $deleteLine1Rules")

            deleteLine2Rules = DiversionService.deleteDiversionRule("SECONDARY", ruleType.name)
            Logger.log(TAG, "deleteDiversionRule multiline SECONDARY $deleteLine2Rules")

            emit(deleteLine1Rules != null || deleteLine2Rules != null)
            return@liveData
        }

    }

    /**
     * Emits the cached object's line rules, or an empty list when it has none; the service is
     * queried only while mDiversionsObject is unassigned, so once a non-null result is stored,
     * later calls reuse it without refetching.
     */
    fun fetchDiversionRule(): LiveData<List<com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionLineRules>> =
        liveData(viewModelScope.coroutineContext) {

            val diversions = arrayListOf<com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionLineRules>()

            if(!this@AddEditCallDiversionViewModel::mDiversionsObject.isInitialized) {
                val diversionObject = DiversionService.getDefaultDiversion()

                if (diversionObject != null) {
                    this@AddEditCallDiversionViewModel.mDiversionsObject = diversionObject
                    if (diversionObject.userDiversionLineRules.isNotEmpty()) {
                        emit(diversionObject.userDiversionLineRules)
                        return@liveData
                    } else {
                        emit(diversions)
                        return@liveData
                    }

                } else {
                    // When the service returns null, the builder LiveData's current value is
                    // re-emitted if it has one, otherwise the empty list; mDiversionsObject stays
                    // unassigned, so the next call queries the service again.
                    val cachedLiveData = latestValue
                    cachedLiveData?.let {
                        emit(cachedLiveData)
                        return@liveData
                    }
                    emit(diversions)
                    return@liveData
                }
            } else {
                if (mDiversionsObject.userDiversionLineRules.isNotEmpty()) {
                    emit(mDiversionsObject.userDiversionLineRules)
                    return@liveData
                } else {
                    emit(diversions)
                    return@liveData
                }
            }

        }

    /**
     * Wraps one number in a line of the given type that holds a single rule of ruleType, passing
     * null for the remaining constructor arguments.
     */
    private fun buildLineRules(
        number: String,
        type: UserDiversionLineRules.LineType,
        ruleType: UserDiversionRules.RuleType
    ): UserDiversionLineRules {

        val rules = UserDiversionRules(
            null,
            null,
            null,
            number,
            ruleType
        )

        val userDiversionRules = arrayListOf<UserDiversionRules>()
        userDiversionRules.add(rules)

        val lineRules = UserDiversionLineRules(
            null,
            type,
            null,
            userDiversionRules
        )
        return lineRules
    }

    /**
     * Returns an empty list until mDiversionsObject is assigned and holds at least one line. When
     * a view object is set, only the PRIMARY line's rules that match its rule type are offered.
     * Otherwise, every type that DiversionLabels.ruleTypes yields is offered, each with its title.
     */
    fun getRuleOptions(): List<DiversionRule> {
        val options = arrayListOf<DiversionRule>()
        val labels = DiversionLabels

        // The double negation reads as: initialized and has at least one line rule.
        if (!(!this::mDiversionsObject.isInitialized || mDiversionsObject.userDiversionLineRules.isEmpty())) {

            if (hasCallDiversionViewObject()) {
                val primaryLineRuleOption =
                    labels.findLineRules(mDiversionsObject, UserDiversionLineRules.LineType.PRIMARY)

                primaryLineRuleOption?.userDiversionRules?.forEach { userDiversionRules ->

                    if (userDiversionRules.diversionRoutingRulesType == mCallDiversionViewObject.diversionRoutingRulesType) {
                        options.add(
                            DiversionRule(
                                userDiversionRules.diversionRoutingRulesType,
                                labels.ruleTitle(userDiversionRules.diversionRoutingRulesType)
                            )
                        )
                    }
                }
            } else {
                labels.ruleTypes(mDiversionsObject).forEach {
                    options.add(
                        DiversionRule(
                            it,
                            labels.ruleTitle(it)
                        )
                    )
                }
            }

        }
        return options
    }

    /**
     * Returns "" unless the cached object has more than one line and a PRIMARY line is found;
     * otherwise it returns the number and the uppercased line-type label, e.g. 5551234 with label
     * "home" gives "5551234 (HOME)".
     */
    fun getPrimaryRuleLabel(): String {

        var primary = ""
        if (!isMultiline()) return primary

        val labels = DiversionLabels
        val primaryLineRuleOption =
            labels.findLineRules(mDiversionsObject, UserDiversionLineRules.LineType.PRIMARY)

        if (primaryLineRuleOption != null) {

            val number = primaryLineRuleOption.lineNumber
            val type = labels.lineTypeLabel(primaryLineRuleOption.lineType)
            // Uppercasing uses the device's default locale, so the suffix can differ between
            // locales.
            primary = "$number (${type.uppercase(Locale.getDefault())})"

        }
        return primary
    }

    /**
     * Same format and the same "" cases as getPrimaryRuleLabel, applied to the SECONDARY line.
     */
    fun getSecondaryRuleLabel(): String {

        var secondary = ""
        if (!isMultiline()) return secondary

        val labels = DiversionLabels
        val secondaryLineRuleOption =
            labels.findLineRules(mDiversionsObject, UserDiversionLineRules.LineType.SECONDARY)

        if (secondaryLineRuleOption != null) {

            val number = secondaryLineRuleOption.lineNumber
            val type = labels.lineTypeLabel(secondaryLineRuleOption.lineType)
            secondary = "$number (${type.uppercase(Locale.getDefault())})"
        }
        return secondary

    }

    /**
     * True only when mDiversionsObject is assigned and holds more than one line rule; zero or one
     * line gives false.
     */
    fun isMultiline(): Boolean {
        if (!this::mDiversionsObject.isInitialized) return false
        if (!(!this::mDiversionsObject.isInitialized || mDiversionsObject.userDiversionLineRules.isEmpty())) {
            if (mDiversionsObject.userDiversionLineRules.size > 1) {
                return true
            }
        }
        return false
    }

    /**
     * Lets createDiversionRule and getRuleOptions choose between comparing with the stored view
     * object and treating everything as new.
     */
    fun hasCallDiversionViewObject() = this::mCallDiversionViewObject.isInitialized

    /**
     * Pairs a rule type with its display title, defaulting to NONE and "".
     */
    data class DiversionRule(
        val ruleType: com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionRules.RuleType = com.evrizo.mobile.android.rx.services.diversion.model.UserDiversionRules.RuleType.NONE,
        val ruleTitle: String = ""
    )
}
