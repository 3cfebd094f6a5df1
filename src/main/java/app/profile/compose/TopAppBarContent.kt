package app.profile.compose

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.remember
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Action icon rendered in the top app bar.
 */
internal class TopAppBarContent(
    private val text: String,
    private val state: MutableState<String>,
    private val onMatch: () -> Unit,
    private val isSingle: Boolean,
    private val onSingle: (String) -> Unit,
    private val onOther: (String, String) -> Unit,
    private val key: String,
) : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {

    override fun invoke(topAppBar: RowScope, composer: Composer, changed: Int) {
        // This three-argument variant tests a different set of change bits before skipping;
        // skipToGroupEnd must run instead of the body.
        if ((changed and 0b101_0001) == 0b0001_0000 && composer.skipping) {
            composer.skipToGroupEnd()
            return
        }
        if (isTraceInProgress()) {
            traceEventStart(-34_130_566, changed, -1, "com.evrizo.mobile.android.ui.fragments.compose.EditableView.<anonymous>.<anonymous> (ProfileUI.kt:509)")
        }
        // Every captured value is a remember key, so the action is rebuilt when any of them
        // changes; a missing key would leave the button using stale values.
        IconButton(
            onClick = remember(
                text,
                state,
                onMatch,
                isSingle,
                onSingle,
                onOther,
                key
            ) {
                // The action reads state when clicked, not when built.
                ValueChangeAction(text, onMatch, isSingle, onSingle, onOther, key, state)
            },
            content = ProfileUiLambdas.instance.optionIconLambda
        )
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}
