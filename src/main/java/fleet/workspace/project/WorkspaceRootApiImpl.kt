/*
 * Registers and unregisters workspace roots, keyed by directory address, in the entity database.
 * Adding a root returns the id of an existing root at once; otherwise it reads and parses the
 * root's .fleet/settings.json outside any transaction, then creates the root and stores those
 * settings in one change. Removal deletes the matching root in a change.
 */
package fleet.workspace.project

import com.jetbrains.rhizomedb.entity
import com.jetbrains.rhizomedb.get

import fleet.api.FileAddress
import fleet.api.IOError
import fleet.api.WorkspaceRootApi
import fleet.api.child
import fleet.api.errorOrNull
import fleet.api.readFile
import fleet.common.fs.SharedWorkspaceRootEntity
import fleet.common.settings.ParsingResult
import fleet.common.settings.SettingsFileLocation
import fleet.common.settings.updateSettingsForFileAddress
import fleet.common.topology.Filesystem
import fleet.common.workspaceDbStorageKey
import fleet.kernel.Durable
import fleet.kernel.change
import fleet.util.UID
import fleet.util.async.catching
import fleet.util.logging.KLogger
import fleet.util.logging.KLoggers
import fleet.util.parseJsonSettingsToJsonElement

import kotlinx.serialization.json.JsonObject

object WorkspaceRootApiImpl : WorkspaceRootApi {
  override suspend fun addWorkspaceRoot(address: FileAddress): UID {
    // Fast path, checked before any file I/O is done.
    val existingRoot = entity(SharedWorkspaceRootEntity.dirAddressAttr, address)
    if (existingRoot != null) {
      return existingRoot[Durable.Id]
    }

    val fsService = Filesystem.lookup(address.hostId)

    val settingsFile = address.child(".fleet", "settings.json")

    if (fsService == null) {
      logger.warn { "adding root $address without corresponding fsService" }
    }
    // A missing settings file gives null without a warning; other read errors and parse failures
    // are logged and also give null, so the root is still added, just without initial settings.
    val initialSettings: JsonObject? = if (fsService != null) {
      readFile(fsService, settingsFile.path)
        ?.let { bytesResult ->
          bytesResult.errorOrNull()?.let { error ->
            if (error !is IOError.FileNotFound) {
              logger.warn { "Failed to read root settings for $address: $error" }
            }
          }
          bytesResult.getOrNull()
        }
        ?.let { bytes -> bytes.decodeToString() }
        ?.let { text -> catching { parseJsonSettingsToJsonElement(text) } }
        ?.onFailure { logger.warn(it) { "Failed to parse root settings for $address" } }
        ?.getOrNull()
    } else {
      null
    }

    val entity = change {
      val workspaceRoot = withDefaultPart(2) {
        // Looked up again inside the change because another caller may have added the same address
        // after the first check, which keeps one entity per address.
        val existingRoot = entity(SharedWorkspaceRootEntity.dirAddressAttr, address)
        existingRoot ?: new(SharedWorkspaceRootEntity) { entity ->
          entity[SharedWorkspaceRootEntity.dirAddressAttr] = address
          entity[Durable.storageKeyAttr] = workspaceDbStorageKey
        }
      }
      // the initial settings are stored in the same change that adds the root
      if (initialSettings != null) {
        updateSettingsForFileAddress(
          SettingsFileLocation.Project(address),
          ParsingResult.Success(initialSettings),
          workspaceDbStorageKey)
      }
      // The change's result is the existing or new root, whose id is returned below.
      workspaceRoot
    }
    return entity[Durable.Id]
  }

  override suspend fun removeWorkspaceRoot(address: FileAddress): Unit = change {
    // Does nothing when no root has this address.
    entity(SharedWorkspaceRootEntity.dirAddressAttr, address)?.delete()
  }

  private val logger: KLogger = KLoggers.logger(WorkspaceRootApiImpl::class)
}
