/*
 * Serializes entity changes behind one mutex; each entity created in a change gets a fresh random
 * Durable.Id before its init runs.
 */
package fleet.kernel

import com.jetbrains.rhizomedb.Attribute
import com.jetbrains.rhizomedb.ChangeScope
import fleet.util.UID
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object Durable {
  val Id = Attribute<UID>()
  val storageKeyAttr = Attribute<String>()
}

private val changes = Mutex()

suspend fun <T> change(block: ChangeScope.() -> T): T = changes.withLock {
  ChangeScope { it[Durable.Id] = UID.randomUUID() }.block()
}
