/*
 * Reports phone call-state changes to one CallStatusListener, choosing the platform mechanism by
 * API level: a PhoneStateListener below API 31, and a TelephonyCallback at 31 and above.
 * registerPhoneStateListener stores the caller's listener, builds the matching platform listener
 * and registers it. Each platform callback passes the raw TelephonyManager state integer straight
 * through. unregisterPhoneStateListener takes the same API branch and removes whichever platform
 * listener was stored, so it only has an effect after a successful register. The companion
 * getCallState gives a one-off reading without registering anything.
 */
package com.evrizo.engine.sdk.telephony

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
import com.evrizo.engine.logger.LogUtils

class TelephonyStatus(private val context: Context) {

    /**
     * Fetched once at construction and shared by register and unregister, so both act on the same
     * manager.
     */
    private val telephonyManager: TelephonyManager =
        context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
    private var phoneStateListener: PhoneStateListener? = null
    /**
     * Set on every register call. The API 31+ inner callback reads this field, while the legacy
     * anonymous listener captures the method parameter directly.
     */
    private var listener: CallStatusListener? = null

    @RequiresApi(api = Build.VERSION_CODES.S)
    private var callStateListener: TelephonyCallStateListener? = null

    fun registerPhoneStateListener(listener: CallStatusListener): Boolean {
        this.listener = listener
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                phoneStateListener = object : PhoneStateListener() {
                    override fun onCallStateChanged(state: Int, phoneNumber: String?) {
                        LogUtils.d("Telephony", "PhoneStateListener onCallStateChanged: $state")
                        listener.onCallStateChanged(state)
                    }
                }

                // Calling identity is cleared around the listen call so registration runs as this
                // process rather than as any binder caller on the stack, then restored.
                val token = Binder.clearCallingIdentity()
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE)
                Binder.restoreCallingIdentity(token)
                // The legacy path does no permission check of its own and reports success as soon
                // as listen returns.
                return true
            } else {
                // API 31+ registers a TelephonyCallback instead of a PhoneStateListener
                // Check flag "android.permission.READ_PHONE_STATE"
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    // Only reached when READ_PHONE_STATE is granted. Otherwise control falls
                    // through to return false without registering anything.
                    callStateListener = TelephonyCallStateListener()

                    val token = Binder.clearCallingIdentity()
                    // Callbacks are delivered on the context's main executor, so listener code
                    // runs on the main thread.
                    telephonyManager.registerTelephonyCallback(context.mainExecutor, callStateListener!!)
                    Binder.restoreCallingIdentity(token)
                    return true
                }
            }
        } catch (e: SecurityException) {
            // The exception is logged and swallowed, so callers see only the false result.
            LogUtils.w("Telephony", "Security Exception while registerPhoneStateListener " + Log.getStackTraceString(e))
        }

        // False means either READ_PHONE_STATE is missing on API 31+ or registration threw a
        // SecurityException.
        return false
    }

    /**
     * The null checks make this a no-op when register never stored a platform listener for the
     * current API branch.
     */
    fun unregisterPhoneStateListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (callStateListener != null) {
                telephonyManager.unregisterTelephonyCallback(callStateListener!!)
            }
        } else {
            if (phoneStateListener != null) {
                // LISTEN_NONE stops every event for this listener object.
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
    }

    /**
     * state is a TelephonyManager CALL_STATE_* integer: IDLE, RINGING or OFFHOOK.
     */
    interface CallStatusListener {
        fun onCallStateChanged(state: Int)
    }


    @RequiresApi(api = Build.VERSION_CODES.S)
    private inner class TelephonyCallStateListener : TelephonyCallback(), CallStateListener {
        @SuppressLint("MissingPermission")
        override fun onCallStateChanged(state: Int) {
            LogUtils.d("Telephony", "TelephonyCallback.CallStateListener onCallStateChanged: $state")
            // listener is assigned in register before this callback is created, which is what the
            // non-null assertion relies on.
            listener!!.onCallStateChanged(state)
        }

    }

    companion object {
        /**
         * Below API 31 this returns tm.callState directly. On 31+ it reads the state for the
         * active data subscription when READ_PHONE_STATE is granted, and otherwise reports IDLE,
         * so IDLE can also mean the state was unreadable.
         */
        fun getCallState(context: Context): Int {
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                return tm.callState
            }

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // createForSubscriptionId returns a TelephonyManager bound to that subscription,
                // so callStateForSubscription covers only that SIM.
                return tm.createForSubscriptionId(SubscriptionManager.getActiveDataSubscriptionId()).callStateForSubscription
            }

            return TelephonyManager.CALL_STATE_IDLE
        }
    }

}
