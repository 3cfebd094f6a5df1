/*
 * Renders an icon button that calls onBack when clicked.
 */
package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

/**
 * Back button of the role dialog's top bar.
 */
@Composable
internal fun TopBarBackButton(onBack: () -> Unit) {
    // Keeps one InvokeCallback until onBack changes, so recompositions pass the same click
    // handler.
    val rememberedValue = remember(onBack) { InvokeCallback(onBack) }
    IconButton(
        onClick = rememberedValue,
        content = ProfileUiLambdas.roleIconLambda
    )
}
