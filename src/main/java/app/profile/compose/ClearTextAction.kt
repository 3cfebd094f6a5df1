package app.profile.compose

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Reset the field by clearing the backing state to an empty string.
 */
internal class ClearTextAction(
    private val state: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // Writes an empty string, never null, into the state.
        state.value = ""
    }
}
