/*
 * Maps host ids to file systems; lookup returns null for unknown hosts.
 */
package fleet.common.topology

import java.nio.file.FileSystem

object Filesystem {
  val hosts = HashMap<String, FileSystem>()

  fun lookup(hostId: String): FileSystem? = hosts[hostId]
}
