/*
 * Save handler for the edited field: it compares state.value with the original text and picks one
 * of three callbacks.
 */
package app.profile.compose

import androidx.compose.runtime.MutableState
import kotlin.jvm.internal.Lambda

/**
 * Runs [onMatch] when the edited text equals [expected], otherwise reports the edited text.
 */
internal class ValueChangeAction(
    private val expected: String,
    private val onMatch: () -> Unit,
    private val isSingle: Boolean,
    private val onSingle: (String) -> Unit,
    private val onOther: (String, String) -> Unit,
    private val key: String,
    private val state: MutableState<String>,
) : Lambda<Unit>(0), Function0<Unit> {

    override fun invoke() {
        // Unchanged text, e.g. expected "Bob" and state "Bob", calls onMatch and reports nothing.
        if (expected == state.value) {
            onMatch.invoke()
        } else if (isSingle) {
            onSingle.invoke(state.value)
        } else {
            // Fields that are not single report the key together with the new value.
            onOther.invoke(key, state.value)
        }
    }
}
