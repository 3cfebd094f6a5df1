/*
 * Asks for the Bluetooth permission set a limited number of times per tag, and after a denial
 * shows a dialog offering either the app settings screen or another request. checkPermission gates
 * the request on four things: Bluetooth being on, the connect permission being absent, a stored
 * per-tag count being under threshold, and API level S or higher. The launcher's result goes to
 * handleResult, which picks one of two non-cancelable dialogs held in the single dialog field. The
 * Settings and Cancel buttons increment the stored count for tagValue, so each such choice brings
 * the helper closer to no longer asking, while Retry launches again without counting.
 */
package app.permission

import android.content.Context
import android.content.DialogInterface
import android.os.Build
import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.evrizo.mobile.android.AppUtils
import com.evrizo.mobile.android.R
import com.evrizo.mobile.android.EvrizoApplication

class BluetoothPermissionHelper(
    registry: ActivityResultRegistry,
    private val activityContext: AppCompatActivity,
    private val tagValue: String,
    private val threshold: Int
) {
    companion object

    /**
     * Only one dialog is kept, and each show method dismisses the current one before replacing it,
     * so two never stack.
     */
    private var dialog: AlertDialog? = null

    private val permissionLauncher =
        registry.register(
            "Bluetooth Permission",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleResult(result) }

    /**
     * A granted result does nothing here, since this helper has no callback to notify.
     */
    private fun handleResult(result: Map<String, Boolean>) {
        // An empty result (e.g. a cancelled request) counts as not granted
        if (result.isEmpty() || !result.values.all { it }) {
            // Below API S the check is skipped and the settings dialog is always chosen. On S and
            // above, settings is chosen only while the Bluetooth permissions are still reported
            // missing; otherwise the retry dialog is shown.
            val showSettings =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) !PermissionsHandler.getInstance()
                    .hasBluetoothPermissions(activityContext)
                else true

            if (showSettings) {
                showSettingsDialog(activityContext)
            } else {
                showRetryDialog(activityContext)
            }
        }
    }

    private fun showSettingsDialog(context: Context?) {
        // Dismiss previous dialog if it's showing
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        context?.let {
            // The dialog is not cancelable, so back or outside taps cannot close it without one of
            // the buttons running and updating the count.
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(
                    "${activityContext.getString(R.string.bluetooth_permission_reason)} ${activityContext.getString(
                        R.string.please_enable_permission_from_settings
                    )}"
                )
                .setTitle(R.string.bluetooth_permission)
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

    private fun onSettingsClick(dialog: DialogInterface, buttonId: Int) {
        PermissionsHandler.getInstance().openAppSettings()
        PermissionsHandler.getInstance()
            .incrementPermissionCount(PermissionsHandler.PermissionType.Bluetooth, tagValue)
    }

    /**
     * Declining still counts as an attempt, the same as going to settings.
     */
    private fun onCancelClick(dialog: DialogInterface, buttonId: Int) {
        PermissionsHandler.getInstance()
            .incrementPermissionCount(PermissionsHandler.PermissionType.Bluetooth, tagValue)
    }

    private fun showRetryDialog(context: Context?) {
        // Dismiss previous dialog if it's showing
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        context?.let {
            dialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(R.string.bluetooth_permission_reason)
                .setTitle(R.string.bluetooth_permission)
                .setPositiveButton(R.string.button_retry) { dialog, which -> onRetryClick(dialog, which) }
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
     * Retry relaunches without incrementing the count, so repeated retries never reach threshold
     * on their own.
     */
    private fun onRetryClick(dialog: DialogInterface, buttonId: Int) {
        permissionLauncher.launch(PermissionsHandler.getInstance().bluetoothPermissions)
    }

    private fun onDeniedCancel(dialog: DialogInterface, buttonId: Int) {
        PermissionsHandler.getInstance()
            .incrementPermissionCount(PermissionsHandler.PermissionType.Bluetooth, tagValue)
    }

    fun checkPermission() {
        if (AppUtils.isBluetoothEnabled() && !PermissionsHandler.getInstance().hasBluetoothConnectPermission(
                EvrizoApplication.getInstance()
            )
        ) {
            // Example: with threshold 3, a stored count of 2 still launches, while a count of 3 or
            // more skips the request silently.
            if (PermissionsHandler.getInstance()
                    .getPermissionCount(PermissionsHandler.PermissionType.Bluetooth, tagValue) < threshold
            ) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    permissionLauncher.launch(PermissionsHandler.getInstance().bluetoothPermissions)
                }
            }
        }
    }
}
