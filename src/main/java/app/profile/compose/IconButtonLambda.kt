package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Icon button in the edit screen's top app bar that invokes [onClick].
 */
@Composable
internal fun IconButtonLambda(onClick: () -> Unit) {
    // Keyed on onClick, remember reuses one ActionLambda across recompositions and builds a
    // new one only when onClick changes.
    IconButton(
        onClick = remember(onClick) { ActionLambda(onClick) },
        content = ProfileUiLambdas.iconLambda
    )
}
