/*
 * Wraps runCatching, returning a block's value or thrown exception as Result.
 */
package fleet.util.async

inline fun <T> catching(block: () -> T): Result<T> = runCatching(block)
