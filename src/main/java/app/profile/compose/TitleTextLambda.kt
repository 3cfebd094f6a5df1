package app.profile.compose

import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.evrizo.mobile.android.R

/**
 * Shows [text] in the action bar text colour (the edit screen's title).
 */
@Composable
internal fun TitleTextLambda(text: String) {
    Text(
        text = text,
        color = colorResource(R.color.actionbar_text_color)
    )
}
