/*
 * Adapts androidx lifecycle events to the app's LifecycleListener. Start, resume, pause and stop
 * are logged and forwarded to the matching listener method, while create and destroy are only
 * logged. Each log line carries the instance's hex hashCode, so events from different handler
 * instances can be told apart.
 */
package com.evrizo.mobile.android

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import listeners.LifecycleListener
import logging.AppLog

class DefaultLifecycleHandler(private val appLifecycleListener: LifecycleListener) :
    DefaultLifecycleObserver {
    private val tag = "DefaultLifecycleHandler"
    override fun onStart(owner: LifecycleOwner) {
        // Integer.toHexString(hashCode()) prints the identity as hex, for example 1a2b3c, to tag
        // this handler instance.
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onStart()")
        appLifecycleListener.onApplicationStarted()
    }

    /**
     * Create is logged only. The listener has no matching callback here.
     */
    override fun onCreate(owner: LifecycleOwner) {
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onCreate()")
    }

    override fun onResume(owner: LifecycleOwner) {
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onResume()")
        appLifecycleListener.onApplicationResumed()
    }

    override fun onPause(owner: LifecycleOwner) {
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onPause()")
        appLifecycleListener.onApplicationPaused()
    }

    override fun onStop(owner: LifecycleOwner) {
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onStop()")
        appLifecycleListener.onApplicationStopped()
    }

    /**
     * Destroy is logged only and is not forwarded.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        AppLog.debug(tag, "@${Integer.toHexString(hashCode())}: Lifecycle onDestroy()")
    }
}
