/*
 * Requests the post-notifications permission and reports the outcome through a PermissionCallback,
 * optionally guiding a denied user with dialogs. requestPermission either launches the
 * single-permission contract or, when the permission is already held, calls onGranted at once. The
 * boolean result reaches handleResult: without showRationale a denial goes straight to onDenied,
 * while with it one non-cancelable dialog, kept in the dialog field, offers app settings or
 * another request. Cancel in either dialog calls onDenied, Retry relaunches the same request, and
 * Settings opens app settings without calling the callback.
 */
package app.permission

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrizo.mobile.android.R

class NotificationPermissionHelper(
    registry: ActivityResultRegistry,
    private val activityContext: AppCompatActivity,
    private val permissionCallback: PermissionCallback,
    private val showRationale: Boolean
) {
    companion object

    /**
     * Shared by both dialogs; the show methods dismiss any visible one first so only one is on
     * screen.
     */
    private var dialog: AlertDialog? = null

    private val permissionLauncher = registry.register(
        "Notifications Permission",
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        handleResult(isGranted)
    }

    private fun handleResult(isGranted: Boolean) {
        if (isGranted) {
            permissionCallback.onGranted()
        } else {
            if (showRationale) {
                // Below API 33 the settings dialog is always used. From 33 on, settings is chosen
                // only while the permission is still reported missing; otherwise the retry dialog
                // appears.
                val showSettings = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    !PermissionsHandler.getInstance().hasPostNotificationPermissionFor(activityContext)
                else true

                if (showSettings) {
                    showSettingsDialog(activityContext)
                } else {
                    showRetryDialog(activityContext, true)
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
                .setMessage(
                    "${activityContext.getString(R.string.notification_permission_reason)} ${activityContext.getString(
                        R.string.please_enable_permission_from_settings
                    )}"
                )
                .setTitle(R.string.settings_notifications_title)
                .setPositiveButton(R.string.go_to_settings) { dialog, which ->
                    onSettingsClick(
                        dialog,
                        which
                    )
                }
                .setNegativeButton(R.string.button_cancel) { dialog, which ->
                    onCancelClick(
                        dialog,
                        which
                    )
                }
                .show()
        }
    }

    /**
     * No callback is invoked here, so the caller gets neither onGranted nor onDenied from this
     * choice.
     */
    private fun onSettingsClick(dialog: DialogInterface, buttonId: Int) {
        PermissionsHandler.getInstance().openAppSettings()
    }

    private fun onCancelClick(dialog: DialogInterface, buttonId: Int) {
        permissionCallback.onDenied()
    }

    /**
     * preview picks the positive label: true shows Retry and false shows Allow. handleResult
     * passes true.
     */
    private fun showRetryDialog(context: Context?, preview: Boolean) {
        // Dismiss previous dialog if it's showing
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        context?.let {
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.notification_permission_reason)
                .setTitle(R.string.settings_notifications_title)
                .setPositiveButton(if (preview) R.string.button_retry else R.string.button_allow) { dialog, which ->
                    onRetryClick(
                        dialog,
                        which
                    )
                }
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
     * The new result goes back through handleResult, so a further denial can show a dialog again.
     */
    private fun onRetryClick(dialog: DialogInterface, buttonId: Int) {
        permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun onDeniedCancel(dialog: DialogInterface, buttonId: Int) {
        permissionCallback.onDenied()
    }

    /**
     * When the permission is already held, onGranted fires synchronously and no prompt or dialog
     * is shown.
     */
    fun requestPermission() {
        if (!PermissionsHandler.getInstance().hasPostNotificationPermission()) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            permissionCallback.onGranted()
        }
    }
}
