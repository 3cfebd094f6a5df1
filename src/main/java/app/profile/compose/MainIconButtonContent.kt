/*
 * Icon button drawing the accent icon; its NavigateAction wrapper is remembered and rebuilt only
 * when onClick changes.
 */
package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
internal fun MainIconButtonContent(onClick: () -> Unit) {
    IconButton(
        onClick = remember(onClick) { NavigateAction(onClick) },
        content = ProfileUiLambdas.accentIconLambda
    )
}
