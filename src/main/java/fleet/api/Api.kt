/*
 * Declares the workspace root API and file addresses, and reads files into a Result whose failures
 * are always IOError.
 */
package fleet.api

import fleet.util.UID
import java.nio.file.FileSystem
import java.nio.file.Files
import java.nio.file.NoSuchFileException

interface WorkspaceRootApi {
  suspend fun addWorkspaceRoot(address: FileAddress): UID
  suspend fun removeWorkspaceRoot(address: FileAddress)
}

data class FileAddress(val hostId: String, val path: String)

fun FileAddress.child(vararg names: String) = copy(path = listOf(path, *names).joinToString("/"))

open class IOError(cause: Throwable) : Exception(cause) {
  class FileNotFound(cause: Throwable) : IOError(cause)
}

/**
 * A missing file becomes IOError.FileNotFound and any other failure a plain IOError, so
 * errorOrNull's cast holds for results from here.
 */
fun readFile(fs: FileSystem, path: String) = runCatching { Files.readAllBytes(fs.getPath(path)) }
  .recoverCatching { throw if (it is NoSuchFileException) IOError.FileNotFound(it) else IOError(it) }

fun Result<*>.errorOrNull() = exceptionOrNull() as IOError?
