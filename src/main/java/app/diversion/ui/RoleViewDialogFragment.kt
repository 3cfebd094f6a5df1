/*
 * Shows a full-size Compose role picker in a dialog, seeded from the "role" argument. Picking a
 * role puts its string in a presence-update intent, passes it to PersonalPresenceManager and
 * closes the dialog; back only closes it.
 */
package app.diversion.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import app.profile.compose.topBarWithRoleView
import com.evrizo.mobile.android.PersonalPresenceManager
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.Role

class RoleViewDialogFragment : ActionBarDialogFragment() {
    /**
     * Set from arguments each time the view is created; null when no role was passed.
     */
    var role: Role? = null
        private set

    private fun sendRole(role: String) {
        val roleIntent = Intent(PersonalPresenceManager.updatePresenceAction).apply {
            putExtra("set_role", role)
            // Scopes the intent to this app's own package.
            setPackage(requireActivity().packageName)
        }
        PersonalPresenceManager.getInstance().updatePresenceFromIntent(roleIntent)
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val composeView = ComposeView(inflater.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        // Read before setContent so the composable gets it on first composition.
        role = arguments?.getParcelable("role")
        composeView.setContent {
            topBarWithRoleView(
                role = role,
                onRoleSelect = { newRole: String ->
                    sendRole(newRole)
                },
                onBackClick = {
                    dismiss()
                }
            )
        }
        return composeView
    }

    override fun onStart() {
        super.onStart()
        // The dialog window exists by onStart; nothing happens when the fragment has no dialog.
        dialog?.window?.setWindowAnimations(R.style.dialog_animation_fade)
    }

}
