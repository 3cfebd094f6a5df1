/*
 * Contract for saving state into a possibly null Bundle and restoring it from a non-null one.
 */
package app.diversion.ui

import android.os.Bundle

interface StateCallback {
    fun onSaveState(bundle: Bundle?)
    fun onRestoreState(bundle: Bundle)
}
