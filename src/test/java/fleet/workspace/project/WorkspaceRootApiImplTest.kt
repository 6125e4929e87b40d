/*
 * Exercises WorkspaceRootApiImpl on temporary directories registered as host "local", then checks
 * the entity store: adding a root records its address and parsed settings, adding it again returns
 * the same id and keeps the same settings object, and removing it twice is allowed.
 */
package fleet.workspace.project

import com.jetbrains.rhizomedb.*
import fleet.api.FileAddress
import fleet.common.fs.SharedWorkspaceRootEntity.dirAddressAttr
import fleet.common.settings.SettingsEntity
import fleet.common.settings.SettingsFileLocation.Project
import fleet.common.topology.Filesystem
import fleet.kernel.Durable
import kotlin.io.path.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test

class WorkspaceRootApiImplTest {
  fun root(json: String?) = createTempDirectory().let { dir ->
    Filesystem.hosts["local"] = dir.fileSystem
    json?.let { (dir / ".fleet").createDirectory().resolve("settings.json").writeText(it) }
    FileAddress("local", "$dir")
  }

  fun settings(root: FileAddress) = entity(SettingsEntity.locationAttr, Project(root))?.get(SettingsEntity.resultAttr)

  @Test fun addsOnceAndRemoves() = runBlocking {
    val root = root("""{"a":1}""")
    val id = WorkspaceRootApiImpl.addWorkspaceRoot(root)
    assertEquals(id, entity(dirAddressAttr, root)!![Durable.Id])
    val settings = settings(root)
    assertEquals("""Success(settings={"a":1})""", "$settings")
    assertEquals(id, WorkspaceRootApiImpl.addWorkspaceRoot(root))
    assertSame(settings, settings(root))
    WorkspaceRootApiImpl.removeWorkspaceRoot(root)
    assertNull(entity(dirAddressAttr, root))
    WorkspaceRootApiImpl.removeWorkspaceRoot(root)
  }

  @Test fun addsRootWithoutSettings() = runBlocking {
    // Covers a missing settings file, a JSON array instead of an object, and a host id with no
    // registered file system; each must still add the root but store no settings.
    for (root in listOf(root(null), root("[1]"), root("{}").copy(hostId = "none"))) {
      WorkspaceRootApiImpl.addWorkspaceRoot(root)
      assertNotNull(entity(dirAddressAttr, root))
      assertNull(settings(root))
    }
  }
}
