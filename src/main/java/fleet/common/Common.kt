/*
 * Names the storage key given to workspace database entities.
 */
package fleet.common

const val workspaceDbStorageKey = "workspace"
