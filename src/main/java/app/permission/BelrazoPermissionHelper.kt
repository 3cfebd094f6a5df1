/*
 * Requests the media permission set through an activity-result launcher and reports the combined
 * outcome to a PermissionCallback. requestPermission starts the system prompt only when the media
 * permissions are not already held. The launcher's callback then passes the per-permission map to
 * handleResult, which calls onGranted or onDenied.
 */
package app.permission

import androidx.activity.result.ActivityResultRegistry
import androidx.activity.result.contract.ActivityResultContracts

class BelrazoPermissionHelper(
    registry: ActivityResultRegistry,
    private val permissionCallback: PermissionCallback
) {
    companion object

    private val permissionLauncher =
        registry.register(
            "Belrazo Permission",
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result -> handleResult(result) }

    // ---------------------------
    // Activity Result Handler
    // ---------------------------
    private fun handleResult(result: Map<String, Boolean>) {
        // An empty result (e.g. a cancelled request) counts as not granted
        if (result.isNotEmpty() && result.values.all { it }) {
            permissionCallback.onGranted()
        } else {
            permissionCallback.onDenied()
        }
    }

    fun requestPermission() {
        if (!PermissionsHandler.getInstance().hasMediaPermissions()) {
            // When the permissions are already held, nothing is launched and no callback fires.
            permissionLauncher.launch(PermissionsHandler.getInstance().mediaPermissions)
        }
    }
}
