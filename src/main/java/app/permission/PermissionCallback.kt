/*
 * Two hooks through which the permission helpers report granted or denied.
 */
package app.permission

interface PermissionCallback {
    fun onGranted()
    fun onDenied()
}
