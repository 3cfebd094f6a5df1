package app.profile.compose

import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

public class TopBarBackButton(
    private val onBack: Function0<Unit>
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        val callback = onBack
        // Keyed on onBack, so the wrapper is rebuilt only when a different callback arrives.
        val rememberedValue = remember(callback) { InvokeCallback(callback) }
        IconButton(
            onClick = rememberedValue,
            content = ProfileUiLambdas.roleIconLambda
        )
    }
}
