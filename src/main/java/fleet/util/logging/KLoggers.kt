/*
 * Wraps java.util.logging loggers named after a class; warn builds its message lazily, only when
 * WARNING is enabled.
 */
package fleet.util.logging

import java.util.logging.Level
import java.util.logging.Logger
import kotlin.reflect.KClass

class KLogger(private val logger: Logger) {
  fun warn(t: Throwable? = null, message: () -> Any?) = logger.log(Level.WARNING, t) { "${message()}" }
}

object KLoggers {
  fun logger(c: KClass<*>) = KLogger(Logger.getLogger(c.java.name))
}
