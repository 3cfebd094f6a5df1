/*
 * Requests the audio permission set and reports the outcome through a PermissionCallback, with
 * optional dialogs after a denial. requestPermission launches the multiple-permissions contract
 * unless every audio permission is already granted, in which case onGranted is called directly.
 * The result map reaches handleResult. With showRationale, a denial opens either a rationale
 * dialog offering another request or a settings dialog, both non-cancelable and held in one dialog
 * field; without it, onDenied is called. Cancel in either dialog dismisses it and calls onDenied,
 * while Settings opens app settings without any callback.
 */
package app.permission

import android.content.Context
import android.content.DialogInterface
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrizo.mobile.android.R

class VoipPermissionHelper(
    registry: ActivityResultRegistry,
    private val activityContext: AppCompatActivity,
    private val permissionCallback: PermissionCallback,
    private val showRationale: Boolean
) {
    companion object

    private var dialog: AlertDialog? = null

    private val permissionLauncher =
        registry.register(
            "VoIP Permission",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleResult(result) }

    /**
     * With the hint, the microphone reason and the settings hint are joined by a single space.
     */
    private fun buildReason(withSettingsHint: Boolean): String =
        if (withSettingsHint) {
            "${activityContext.getString(R.string.microphone_permission_reason)} ${activityContext.getString(R.string.please_enable_permission_from_settings)}"
        } else {
            activityContext.getString(R.string.microphone_permission_reason)
        }

    private val titleRes: Int
        get() {
            return R.string.microphone_permission
        }

    /**
     * Example: a map of two permissions with one false is not all true, so it is treated as a
     * denial.
     */
    private fun handleResult(result: Map<String, Boolean>) {
        // An empty result (e.g. a cancelled request) counts as not granted
        if (result.isNotEmpty() && result.values.all { it }) {
            permissionCallback.onGranted()
        } else {
            if (showRationale) {
                // When hasAllAudioPermissions reports true, the rationale dialog is shown with its
                // Retry label; otherwise the user is pointed to settings.
                if (PermissionsHandler.getInstance().hasAllAudioPermissions(activityContext)) {
                    showRationaleDialog(activityContext, true)
                } else {
                    showSettingsDialog(activityContext)
                }
            } else {
                permissionCallback.onDenied()
            }
        }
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
                .setNegativeButton(R.string.button_cancel) { dialog, which -> onCancelClick(dialog, which) }
                .show()
        }
    }

    /**
     * No callback fires here, so the caller gets neither outcome from this button.
     */
    private fun onSettingsClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        PermissionsHandler.getInstance().openAppSettings()
    }

    private fun onCancelClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        permissionCallback.onDenied()
    }

    private fun onRetryClick(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        // Retry the permission request
        permissionLauncher.launch(PermissionsHandler.getInstance().audioPermissions)
    }

    private fun onDeniedCancel(dialog: DialogInterface, buttonId: Int) {
        dialog.dismiss()
        permissionCallback.onDenied()
    }

    fun requestPermission() {
        // Uses hasAllAudioPermissionsGranted, a different check from the hasAllAudioPermissions
        // used in handleResult.
        if (!PermissionsHandler.getInstance().hasAllAudioPermissionsGranted()) {
            permissionLauncher.launch(PermissionsHandler.getInstance().audioPermissions)
        } else {
            permissionCallback.onGranted()
        }
    }

    /**
     * Public so callers can show it before any request. preview true labels the positive button
     * Retry and false labels it Allow; either one relaunches the audio request.
     */
    fun showRationaleDialog(context: Context?, preview: Boolean) {
        if (dialog?.isShowing == true) dialog?.dismiss()

        context?.let {
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(buildReason(false))
                .setTitle(titleRes)
                .setPositiveButton(if (preview) R.string.button_retry else R.string.button_allow) { dialog, which -> onRetryClick(dialog, which) }
                .setNegativeButton(R.string.button_cancel) { dialog, which -> onDeniedCancel(dialog, which) }
                .show()
        }
    }

}
