/*
 * Records a settings parse result against its file location, creating a durable entity for that
 * location on first use.
 */
package fleet.common.settings

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import com.jetbrains.rhizomedb.entity
import fleet.api.FileAddress
import fleet.kernel.Durable
import kotlinx.serialization.json.JsonObject

sealed interface SettingsFileLocation {
  data class Project(val root: FileAddress) : SettingsFileLocation
}

sealed interface ParsingResult {
  data class Success(val settings: JsonObject) : ParsingResult
}

object SettingsEntity {
  val locationAttr = Attribute<SettingsFileLocation>()
  val resultAttr = Attribute<ParsingResult>()
}

fun ChangeScope.updateSettingsForFileAddress(location: SettingsFileLocation, result: ParsingResult, storageKey: String) {
  with(SettingsEntity) {
    // Reuses the entity found for an equal location, so repeated updates replace resultAttr rather
    // than adding entities; only a new entity gets the storage key.
    val settings = entity(locationAttr, location) ?: new(this) {
      it[locationAttr] = location
      it[Durable.storageKeyAttr] = storageKey
    }
    settings[resultAttr] = result
  }
}
