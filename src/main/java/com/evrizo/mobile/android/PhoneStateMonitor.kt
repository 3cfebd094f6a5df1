/*
 * Monitors phone call state through one PhoneStateListener2 callback and takes its context from
 * the application singleton rather than a constructor argument. registerPhoneStateListener picks
 * PhoneStateListener below API 31 or TelephonyCallback at 31+, stores the caller's listener, and
 * forwards raw CALL_STATE_* integers to it. unregisterPhoneStateListener removes whichever
 * platform listener was stored. The companion getCallState adds dual-SIM handling: on API 31+,
 * with READ_PHONE_STATE granted and both slots 0 and 1 READY, it reads each slot's subscription
 * and merges the two states by priority.
 */
package com.evrizo.mobile.android

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.SubscriptionManager
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import logging.AppLog

/**
 * No constructor parameters, so the application singleton must already exist when an instance is
 * created.
 */
class PhoneStateMonitor() {

    /**
     * Resolved at construction and shared by register and unregister.
     */
    private val telephonyManager: TelephonyManager =
        EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private var phoneStateListener: PhoneStateListener? = null
    private var callStatusListener: PhoneStateListener2? = null

    @RequiresApi(api = Build.VERSION_CODES.S)
    private var callStateListener: TelephonyCallStateListener? = null

    /**
     * Receives a TelephonyManager CALL_STATE_* integer unchanged.
     */
    interface PhoneStateListener2 {
        fun onCallStateChanged(state: Int)
    }
    /**
     * Returns true once a platform listener is registered. Returns false when READ_PHONE_STATE is
     * missing on API 31+ or a SecurityException is thrown.
     */
    fun registerPhoneStateListener(listener: PhoneStateListener2): Boolean {
        this.callStatusListener = listener
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                phoneStateListener =
                    object: PhoneStateListener() {
                        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                            AppLog.debug("Telephony", "PhoneStateListener onCallStateChanged: $state")
                            listener.onCallStateChanged(state)
                        }
                    }
                // Calling identity is cleared only around listen and restored right after, so
                // registration runs as this process.
                val token = Binder.clearCallingIdentity()
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                Binder.restoreCallingIdentity(token)
                return true
            } else {
                // API 31+ registers a TelephonyCallback instead of a PhoneStateListener
                // Check flag "android.permission.READ_PHONE_STATE"
                val context = EvrizoApplication.getInstance()
                // The permission gate applies only on the API 31+ path. The legacy branch above
                // registers without checking.
                if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_PHONE_STATE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    callStateListener =
                        TelephonyCallStateListener()
                    val token = Binder.clearCallingIdentity()
                    // Callbacks run on the application's main executor, so listener code runs on
                    // the main thread.
                    telephonyManager.registerTelephonyCallback(
                        EvrizoApplication.getInstance().mainExecutor,
                        callStateListener!!
                    )
                    Binder.restoreCallingIdentity(token)
                    return true
                }
            }
        } catch (e: SecurityException) {
            // The exception is logged with its stack trace and swallowed, leaving false as the
            // only signal.
            AppLog.warn(
                "Telephony",
                "Security Exception while registerPhoneStateListener " + Log.getStackTraceString(e)
            )
        }
        return false
    }

    /**
     * Uses the same SDK branch as register and does nothing if that branch never stored a
     * listener.
     */
    fun unregisterPhoneStateListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (callStateListener != null) {
                telephonyManager.unregisterTelephonyCallback(callStateListener!!)
            }
        } else {
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE)
            }
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.S)
    private inner class TelephonyCallStateListener : TelephonyCallback(), CallStateListener {
        @SuppressLint("MissingPermission")
        override fun onCallStateChanged(state: Int) {
            AppLog.debug(
                "TelephonyStatus",
                "TelephonyCallback.CallStateListener onCallStateChanged: $state"
            )
            // callStatusListener is set in register before this callback is built, which the
            // non-null assertion relies on.
            callStatusListener!!.onCallStateChanged(state)
        }
    }

    companion object {

        /**
         * Starts from IDLE. Below API 31 it returns the legacy tm.callState whatever the
         * permission. On 31+ without READ_PHONE_STATE it stays IDLE. With the permission it uses
         * the merged dual-SIM state when both slots are READY, and otherwise the active data
         * subscription's state.
         */
        fun getCallState(): Int {
            // detect READ_PHONE_STATE flag
            val checkPhoneStatePermission =
                ContextCompat.checkSelfPermission(
                    EvrizoApplication.getInstance(),
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            val tm =
                EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Evaluated before the SDK branch so it appears in the log line on every API level,
            // even though only the 31+ path uses it.
            val isDualSimReady = isDualSimReady(tm)
            val sdkInt = Build.VERSION.SDK_INT
            AppLog.debug(
                "TelephonyStatus",
                "getCallState() isDualSimReady: " + isDualSimReady
                        + ", checkPhoneStatePermission: " + checkPhoneStatePermission
                        + ", Build.VERSION.SDK_INT: " + sdkInt
            )

            // Remains IDLE on API 31+ when the permission is missing, so IDLE also covers an
            // unreadable state.
            var callState: Int = TelephonyManager.CALL_STATE_IDLE
            if (sdkInt >= Build.VERSION_CODES.S) {
                if (checkPhoneStatePermission) {
                    if (isDualSimReady) {
                        callState = getDualSimCallState(tm)
                    } else {
                        // Single-SIM case: the TelephonyManager is bound to the active data
                        // subscription, so a call on another SIM is not seen here.
                        callState =
                            tm.createForSubscriptionId(SubscriptionManager.getActiveDataSubscriptionId()).callStateForSubscription;
                    }

                }
            } else {
                callState = tm.callState
            }

            AppLog.debug("TelephonyStatus", "getCallState() " + callState)

            return callState
        }

        /**
         * Checks the permission again itself and returns IDLE without it. An empty slot, meaning
         * null subscription info, counts as IDLE.
         */
        private fun getDualSimCallState(tm: TelephonyManager): Int {
            val checkPhoneStatePermission =
                ContextCompat.checkSelfPermission(
                    EvrizoApplication.getInstance(),
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            val sm =
                EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE) as SubscriptionManager
            if (checkPhoneStatePermission) {
                // Slot 0. When there is no active subscription, the elvis operator substitutes
                // IDLE.
                val callStateSim1 = sm.getActiveSubscriptionInfoForSimSlotIndex(
                        0
                    )?.let { tm.createForSubscriptionId(it.subscriptionId).callStateForSubscription }
                    ?: TelephonyManager.CALL_STATE_IDLE
                // Slot 1, handled the same way as slot 0.
                val callStateSim2 = sm.getActiveSubscriptionInfoForSimSlotIndex(
                        1
                    )?.let { tm.createForSubscriptionId(it.subscriptionId).callStateForSubscription }
                    ?: TelephonyManager.CALL_STATE_IDLE
                AppLog.debug(
                    "TelephonyStatus", "getDualSimCallState() callStateSim1 " + callStateSim1
                            + ", callStateSim2 " + callStateSim2
                )

                // combine both SIM states: off-hook wins over ringing, ringing over idle
                if (callStateSim1 == callStateSim2) return callStateSim1
                // Example: slot 0 RINGING and slot 1 OFFHOOK gives OFFHOOK. Slot 0 IDLE and slot 1
                // RINGING falls through to the next line and gives RINGING.
                if (callStateSim1 == TelephonyManager.CALL_STATE_OFFHOOK || callStateSim2 == TelephonyManager.CALL_STATE_OFFHOOK) return TelephonyManager.CALL_STATE_OFFHOOK
                if (callStateSim1 == TelephonyManager.CALL_STATE_RINGING || callStateSim2 == TelephonyManager.CALL_STATE_RINGING) return TelephonyManager.CALL_STATE_RINGING

                // Only reached when the two values differ and neither is OFFHOOK nor RINGING.
                return TelephonyManager.CALL_STATE_IDLE
            }
            // Without READ_PHONE_STATE, the dual-SIM state is reported as IDLE.
            return TelephonyManager.CALL_STATE_IDLE
        }

        /**
         * True only when both slot 0 and slot 1 report SIM_STATE_READY. A missing or locked SIM in
         * either slot sends getCallState down the single-subscription path.
         */
        private fun isDualSimReady(tm: TelephonyManager): Boolean {
            return (tm.getSimState(0) == TelephonyManager.SIM_STATE_READY
                    && tm.getSimState(1) == TelephonyManager.SIM_STATE_READY)
        }
    }
}
