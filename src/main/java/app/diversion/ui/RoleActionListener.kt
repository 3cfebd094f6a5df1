/*
 * Callbacks for role create, update, delete and sync; sync accepts null.
 */
package app.diversion.ui

import meetings.ListItem

interface RoleActionListener {
    fun onRoleCreated(role: ListItem)

    fun onRoleUpdated(role: ListItem)

    fun onRoleDeleted(role: ListItem)

    fun onRoleSynced(role: ListItem?)
}
