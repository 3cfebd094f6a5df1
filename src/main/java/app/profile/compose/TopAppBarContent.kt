package app.profile.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Save action in the edit screen's top app bar: an unchanged value just closes, a changed one is
 * handed on (see ValueChangeAction).
 */
@Composable
internal fun RowScope.TopAppBarContent(
    text: String,
    state: MutableState<String>,
    onMatch: () -> Unit,
    isSingle: Boolean,
    onSingle: (String) -> Unit,
    onOther: (String, String) -> Unit,
    key: String,
) {
    // Every captured value is a remember key, so the action is rebuilt when any of them
    // changes; a missing key would leave the button using stale values.
    IconButton(
        onClick = remember(text, state, onMatch, isSingle, onSingle, onOther, key) {
            // The action reads state when clicked, not when built.
            ValueChangeAction(text, onMatch, isSingle, onSingle, onOther, key, state)
        },
        content = ProfileUiLambdas.optionIconLambda
    )
}
