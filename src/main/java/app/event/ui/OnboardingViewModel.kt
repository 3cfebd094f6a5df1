/*
 * Holds a fixed list of four onboarding pages. Each page is built from two string resource ids and
 * one drawable resource id. The list is created once for each ViewModel instance and never
 * changes.
 */
package app.event.ui

import androidx.lifecycle.ViewModel
import app.profile.compose.Page
import com.evrizo.mobile.android.R

class OnboardingViewModel: ViewModel() {

    /**
     * Pages are listed in declaration order, so reordering these entries reorders the list.
     */
    val pages = listOf(
        Page(
            R.string.onboarding_menu_title,
            R.string.onboarding_menu_desc,
            R.drawable.ic_content_tutorial_leftmenu
        ),
        Page(
            R.string.personal_setting,
            R.string.personal_setting_desc,
            R.drawable.ic_content_tutorial_rightmenu
        ),

        Page(
            R.string.connect_with_people,
            R.string.connect_with_people_desc,
            R.drawable.ic_content_tutorial_contactsscreen
        ),
        Page(
            R.string.mark_as_favourite,
            R.string.mark_as_favourite_description,
            R.drawable.ic_content_tutorial_contactcardlongpress
        )
    )
}
