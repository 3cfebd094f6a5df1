/*
 * Loads the default call diversion setup and turns it into one list of row objects, one row per
 * routing rule type, and deletes a rule type on one line or on both. Each method returns a
 * LiveData from the liveData builder on viewModelScope's context, so the service calls run once an
 * observer is active and are cancelled when the ViewModel is cleared. fetchDiversionRule also
 * stores the fetched Diversion, which getDiversion then hands out.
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

import logging.Logger2

class CallDiversionViewModel : ViewModel() {
    /**
     * Set only inside fetchDiversionRule, and only when the service returns a non-null Diversion;
     * reading it before that would throw, which is why getDiversion checks isInitialized first.
     */
    private lateinit var _diversionsObject: Diversion
    /**
     * Tag used by the Logger2 calls in deleteDiversionRule.
     */
    val TAG = "CallDiversionViewModel"

    fun getDiversion(): Diversion? {
        // Null until a fetch has returned a Diversion; a later fetch that returns null keeps the
        // earlier object.
        return if (::_diversionsObject.isInitialized) _diversionsObject else null
    }

    /**
     * Fetch Diversion Rule
     *
     * @return List of Call Diversion View Object, represent each row of Call Diversion with 1 to 2 line
     */
    fun fetchDiversionRule(): LiveData<MutableList<CallDiversionViewObject>> {
        return liveData(viewModelScope.coroutineContext) {
            val diversion = DiversionService.getDefaultDiversion()
            val callDiversionViewObjects = mutableListOf<CallDiversionViewObject>()
            diversion?.let {
                // A null result skips this, so the previously stored Diversion stays.
                _diversionsObject = it
            }
            if (diversion != null && diversion.userDiversionLineRules.isNotEmpty()) {
                // More than one line rule selects the two-number row layout; exactly one line rule
                // fills only the primary number.
                if (diversion.userDiversionLineRules.size > 1) {
                    val primaryRule =
                        DiversionLabels.buildUserDiversionRules(
                            diversion,
                            UserDiversionLineRules.LineType.PRIMARY
                        )
                    val secondaryRule = DiversionLabels.buildUserDiversionRules(
                        diversion, UserDiversionLineRules.LineType.SECONDARY
                    )
                    // For multiline, We put phone number of both primary and secondary line to one list
                    if (primaryRule != null) {
                        // Rows follow the primary line's rule types, so a type that exists only on
                        // the secondary line gets no row.
                        primaryRule.userDiversionRules.forEach {
                            val callDiversionViewObject = CallDiversionViewObject(
                                it.diversionRoutingRulesType, null, null, true
                            )
                            // The number is looked up by rule type in the whole rule list, not
                            // taken from the current element.
                            callDiversionViewObject.phoneNumberPrimary =
                                DiversionLabels.getPhoneNumberOfDiversionRule(
                                    primaryRule.userDiversionRules,
                                    callDiversionViewObject.diversionRoutingRulesType
                                )
                            if (secondaryRule != null) {
                                callDiversionViewObject.phoneNumberSecondary =
                                    DiversionLabels.getPhoneNumberOfDiversionRule(
                                        secondaryRule.userDiversionRules,
                                        callDiversionViewObject.diversionRoutingRulesType
                                    )
                            }
                            // A row is kept when either number is non-empty: primary "" with
                            // secondary "123" is kept, and both empty or null is dropped, since
                            // TextUtils.isEmpty treats null as empty.
                            if (!(TextUtils.isEmpty(callDiversionViewObject.phoneNumberPrimary) && TextUtils.isEmpty(callDiversionViewObject.phoneNumberSecondary))) {
                                callDiversionViewObjects.add(callDiversionViewObject)
                            }
                        }
                    }
                } else {
                    val primaryRule =
                        DiversionLabels.buildUserDiversionRules(
                            diversion,
                            UserDiversionLineRules.LineType.PRIMARY
                        )
                    if (primaryRule != null) {
                        primaryRule.userDiversionRules.forEach {
                            val callDiversionViewObject = CallDiversionViewObject(
                                it.diversionRoutingRulesType
                            )
                            callDiversionViewObject.phoneNumberPrimary =
                                DiversionLabels.getPhoneNumberOfDiversionRule(
                                    primaryRule.userDiversionRules,
                                    callDiversionViewObject.diversionRoutingRulesType
                                )
                            // With one line, only rows that have a primary number are listed.
                            if (!TextUtils.isEmpty(callDiversionViewObject.phoneNumberPrimary)) {
                                callDiversionViewObjects.add(callDiversionViewObject)
                            }
                        }
                    }
                }
            }
            // With lines present, the list is emitted even when filtering left it empty.
            if (diversion != null && diversion.userDiversionLineRules.isNotEmpty()) {
                emit(callDiversionViewObjects)
            } else {
                // Without diversion lines, keep the previously emitted list if there is one
                if (latestValue != null) {
                    // latestValue is what this same LiveData already holds; on its first run it is
                    // null, so an empty list goes out instead.
                    emit(latestValue!!)
                } else {
                    emit(callDiversionViewObjects)
                }
            }
        }
    }

    /**
     * Delete Diversion Rule, if non-multiline set line type to PRIMARY(Default's Line),
     * else set line type to both PRIMARY or SECONDARY
     */
    fun deleteDiversionRule(
        ruleType: UserDiversionRules.RuleType,
        isMultiline: Boolean
    ): LiveData<Boolean> {
        return liveData(viewModelScope.coroutineContext) {
            // Observers get true when the delete succeeded (on a multiline account, on either line).
            if (!isMultiline) {
                // The line is sent as a fixed string, while the rule type is sent as the enum
                // constant's name.
                val resp = DiversionService.deleteDiversionRule(
                    "PRIMARY", ruleType.name
                )
                Logger2.d(TAG, "deleteDiversionRule PRIMARY $resp")
                emit(resp != null)
            } else {
                val resp = DiversionService.deleteDiversionRule(
                    "PRIMARY", ruleType.name
                )
                Logger2.d(TAG, "deleteDiversionRule multiline PRIMARY $resp")
                // Runs regardless of the primary result, so a failure on one line does not stop
                // the other delete.
                val resp2 = DiversionService.deleteDiversionRule(
                    "SECONDARY", ruleType.name
                )
                Logger2.d(TAG, "deleteDiversionRule multiline SECONDARY $resp2")
                // For example, a null primary response and a non-null secondary response still
                // emit true.
                emit(resp != null || resp2 != null)
            }
        }
    }
}
