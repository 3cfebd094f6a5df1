/*
 * Declares a lifecycle owner that also provides a SavedStateRegistry.
 */
package savedstate

import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry

interface SavedStateOwner : LifecycleOwner {
    fun getSavedStateRegistry(): SavedStateRegistry
}
