/*
 * Starts background work after device boot. On ACTION_BOOT_COMPLETED, and only when a server is
 * configured, it takes a brief partial wake lock, then starts the main controller's engine and
 * syncs the call log.
 */
package com.evrizo.mobile.android

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import app.history.sync.CallLogRepository
import logging.AppLog
import java.util.concurrent.TimeUnit

class BootCompleted : BroadcastReceiver() {
    private val tag = "BootCompleted"
    /**
     * Returns whether the lock is held right after a timed acquire. The timeout releases the lock
     * by itself, so no release call follows.
     */
    private fun acquireWakeLock(context: Context): Boolean {
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        AppLog.error(tag, "Acquiring WakeLock")
        val wakeLock =
            powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "examplevoip:boot_completedWakeLock")
        if (wakeLock != null) {
            // TimeUnit.SECONDS.toMillis(2) gives 2000 ms, after which the system drops the lock.
            wakeLock.acquire(TimeUnit.SECONDS.toMillis(2))
            AppLog.error(tag, "WakeLock acquired : " + wakeLock.isHeld)
            return wakeLock.isHeld
        }
        return false
    }

    override fun onReceive(context: Context, intent: Intent) {

        AppLog.error(tag, "Received BootCompleted for com.examplevoip.mobile.android.examplecarrier")
        // Any other intent action, or a missing server configuration, leaves the receiver doing
        // nothing beyond the log line.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action && AppSettings.getInstance().isServerConfigured) {
            // Engine start and call-log sync run only if the wake lock is reported as held.
            if (acquireWakeLock(context)) {
                EvrizoApplication.getInstance().getMainController().startEngine()
                CallLogRepository.sync(context)
            }
        }
    }

}
