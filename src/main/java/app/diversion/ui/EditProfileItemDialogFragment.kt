/*
 * Shows a full-screen Compose editor for a single profile value, set up from the "itemId",
 * "label", "value" and "isNote" arguments. The composable gets two save callbacks. One updates a
 * directory field through DirectoryFieldsManager, then fetches the whole field list again and
 * hands it to the activity-scoped ProfileViewViewModel. The other sends the text as a presence
 * note through PersonalPresenceManager. Success and failure both end by dismissing the dialog.
 */
package app.diversion.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.fragment.app.activityViewModels
import app.event.ui.ProfileViewViewModel
import app.profile.compose.editableView
import com.evrizo.mobile.android.PersonalPresenceManager
import com.evrizo.mobile.android.AppUtils
import com.evrizo.mobile.android.DirectoryField
import com.evrizo.mobile.android.DirectoryFieldsManager
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoAlertsManager
import callbacks.DirectoryFieldsCallback

class EditProfileItemDialogFragment : ActionBarDialogFragment() {
    /**
     * The view model is scoped to the hosting activity, so the field list set here is the same
     * instance ProfileViewFragment renders.
     */
    private val viewModelDelegate by activityViewModels<ProfileViewViewModel>()
    private val viewModel get() = viewModelDelegate

    /**
     * Set only from the "isNote" argument in onCreateView. It stays false when no arguments are
     * attached.
     */
    var isNote = false
        private set

    /**
     * Runs in two steps: the update call, then a fresh fetchFields. The view model receives the
     * list from that fetch, not one patched locally.
     */
    private fun updateProfile(itemId: String, value: String) {
        DirectoryFieldsManager.getInstance().updateField(itemId, value, object :
            DirectoryFieldsCallback {
            override fun onSuccess(directoryFieldsResponse: ArrayList<DirectoryField>) {
                DirectoryFieldsManager.getInstance().fetchFields(object :
                    DirectoryFieldsCallback {
                    override fun onSuccess(newDirectoryFieldsResponse: ArrayList<DirectoryField>) {
                        this@EditProfileItemDialogFragment.dismiss()
                        viewModel.setDirectoryFields(newDirectoryFieldsResponse)
                    }

                    override fun onError(errorCode: Int, errorReason: String) {
                        // getString needs the fragment to be attached, and this callback can
                        // arrive after the fragment has left. The alert is skipped in that case.
                        if (isAdded) {
                            EvrizoAlertsManager.getInstance().addError(
                                "profile",
                                getString(R.string.failed_to_fetch_directory_information),
                                true
                            )
                        }

                        // Dismissal happens whether or not the error alert was shown.
                        this@EditProfileItemDialogFragment.dismiss()
                    }
                })
            }

            override fun onError(errorCode: Int, errorReason: String) {
                // Same attachment guard as the fetch error; the dialog closes either way.
                if (isAdded) {
                    EvrizoAlertsManager.getInstance()
                        .toast(this@EditProfileItemDialogFragment.getString(R.string.failed_to_update_directory_information))
                }

                dismiss()
            }
        })
    }


    private fun sendNote(note: String) {
        if (AppUtils.isNetworkValidated(activity)) {
            val intent = Intent(PersonalPresenceManager.updatePresenceAction)
            intent.putExtra("set_note", note)
            // The note travels in the "set_note" extra, and the intent is restricted to this app's
            // package before it is passed straight to the presence manager.
            intent.setPackage(requireActivity().packageName)
            PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent)
        } else {
            EvrizoAlertsManager.getInstance()
                .toast(requireActivity().getString(R.string.notification_no_network))
        }

        this@EditProfileItemDialogFragment.dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context: Context = inflater.context
        val composeView = ComposeView(context, null, 0)
        composeView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Get attributes from arguments
        val arguments = arguments

        // Get attributes from arguments
        val value = arguments?.getString("value", "") ?: ""
        val label = arguments?.getString("label", "") ?: ""
        // Missing arguments fall back to empty strings, so the composable always receives non-null
        // values.
        var itemId = if (arguments != null) arguments.getString(
            "itemId",
            ""
        ) else ""
        if (arguments != null) {
            isNote = arguments.getBoolean("isNote")
        }
        // Lets the content draw behind the system bars of the activity window.
        WindowCompat.setDecorFitsSystemWindows(requireActivity().window, false)

        composeView.setContent {
            editableView(
                itemId = itemId,
                label = label,
                value = value,
                isNote = isNote,
                onNavigateUp = ::updateProfile,
                onSubmit = ::sendNote,
                onClose = { dismiss() },
            )
        }


        return composeView
    }

    override fun onStart() {
        super.onStart()
        // Applied in onStart because by then the dialog's window exists.
        dialog?.window?.setWindowAnimations(R.style.dialog_animation_fade)
    }
}
