/*
 * Aliases UID to UUID; settings parsing throws unless the text is a JSON object.
 */
package fleet.util

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject

typealias UID = java.util.UUID

fun parseJsonSettingsToJsonElement(text: String) = Json.parseToJsonElement(text).jsonObject
