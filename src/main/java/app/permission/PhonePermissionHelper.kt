/*
 * Requests the phone permission set and reports the result through a PermissionCallback, with
 * dialogs that explain the need when showRationale is set. requestPermission launches the
 * multiple-permissions contract only if the permissions are missing, and otherwise calls onGranted
 * directly. The launcher result flows into handleResult. On a denial with showRationale, either a
 * rationale dialog with Retry or a settings dialog is shown, both held in the single dialog field
 * and not cancelable; without showRationale, onDenied is called. The isVoip flag only changes the
 * explanatory text, and getActivity and isDialogShowing let callers inspect the host activity and
 * whether a dialog is up.
 */
package app.permission

import android.content.Context
import android.content.DialogInterface
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrizo.mobile.android.R

class PhonePermissionHelper(
    registry: ActivityResultRegistry,
    private val activityContext: AppCompatActivity,
    private val permissionCallback: PermissionCallback,
    private val isVoip: Boolean,
    private val showRationale: Boolean
) {
    companion object

    private var dialog: AlertDialog? = null

    private val permissionLauncher =
        registry.register(
            "Phone Permission",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleResult(result) }

    /**
     * The VoIP text is separated from the settings hint by two line separators, the phone text by
     * a single space. Without the hint, only the reason string is returned.
     */
    private fun buildReason(withSettingsHint: Boolean): String =
        if (isVoip) {
            if (withSettingsHint) {
                "${activityContext.getString(R.string.onboarding_voip_connection_service)}${System.lineSeparator()}${System.lineSeparator()}${activityContext.getString(
                    R.string.please_enable_permission_from_settings
                )}"
            } else {
                activityContext.getString(R.string.onboarding_voip_connection_service)
            }
        } else {
            if (withSettingsHint) {
                "${activityContext.getString(R.string.phone_permission_reason)} ${activityContext.getString(R.string.please_enable_permission_from_settings)}"
            } else {
                activityContext.getString(R.string.phone_permission_reason)
            }
        }

    /**
     * The same title is used for both the VoIP and phone variants.
     */
    private val titleRes: Int
        get() {
            return R.string.phone_permission
        }

    // ---------------------------
    // Activity Result Handler
    // ---------------------------
    private fun handleResult(result: Map<String, Boolean>) {
        // An empty result (e.g. a cancelled request) counts as not granted
        if (result.isNotEmpty() && result.values.all { it }) {
            permissionCallback.onGranted()
        } else {
            if (showRationale) {
                // When hasAllPhonePermissions reports true, the rationale dialog is shown with a
                // Retry label; otherwise the settings dialog is shown.
                if (PermissionsHandler.getInstance().hasAllPhonePermissions(activityContext)) {
                    showRationaleDialog(activityContext, true)
                } else {
                    showSettingsDialog(activityContext)
                }
            } else {
                permissionCallback.onDenied()
            }
        }
    }

    fun getActivity(): AppCompatActivity {
        return activityContext
    }

    private fun showSettingsDialog(context: Context?) {
        // Dismiss previous dialog if it's showing
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        context?.let {
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(buildReason(true))
                .setTitle(titleRes)
                .setPositiveButton(R.string.go_to_settings) { dialog, which -> onSettingsClick(dialog, which) }
                .setNegativeButton(R.string.button_cancel) { dialog, which ->
                    onDeniedCancel(
                        dialog,
                        which
                    )
                }
                .show()
        }
    }

    /**
     * Opens settings without calling the callback, so the caller hears nothing further from this
     * flow.
     */
    private fun onSettingsClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        PermissionsHandler.getInstance().openAppSettings()
    }

    private fun onDeniedCancel(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        permissionCallback.onDenied()
    }

    /**
     * Relaunching sends the new result through handleResult, so a denial can lead back to a
     * dialog.
     */
    private fun onRetryClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        permissionLauncher.launch(PermissionsHandler.getInstance().phonePermissions)
    }

    private fun onCancelClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        permissionCallback.onDenied()
    }

    /**
     * True only while the most recently shown dialog is visible.
     */
    fun isDialogShowing(): Boolean {
        return dialog?.isShowing == true
    }

    // ---------------------------
    // Phone permissions
    // ---------------------------
    fun requestPermission() {
        if (!PermissionsHandler.getInstance().hasPhonePermissions()) {
            permissionLauncher.launch(PermissionsHandler.getInstance().phonePermissions)
        } else {
            permissionCallback.onGranted()
        }
    }

    /**
     * Public so callers can show the explanation before any request. preview true labels the
     * positive button Retry and false labels it Allow; either one relaunches the request.
     */
    fun showRationaleDialog(context: Context?, preview: Boolean) {
        if (dialog?.isShowing == true) dialog?.dismiss()

        context?.let {
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(buildReason(false))
                .setTitle(titleRes)
                .setPositiveButton(if (preview) R.string.button_retry else R.string.button_allow) { dialog, which -> onRetryClick(dialog, which) }
                .setNegativeButton(R.string.button_cancel) { dialog, which -> onCancelClick(dialog, which) }
                .show()
        }
    }
}
