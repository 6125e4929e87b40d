/*
 * Holds the attribute storing a workspace root's directory address.
 */
package fleet.common.fs

import com.jetbrains.rhizomedb.Attribute
import fleet.api.FileAddress

object SharedWorkspaceRootEntity {
  val dirAddressAttr = Attribute<FileAddress>()
}
