// Stand-in for the SDK core's component registry, through which modules find each other.
package ir.dorravo.internal

import ir.dorravo.internal.log.Mlog
import java.util.concurrent.ConcurrentHashMap

object MetrixInternals {
    private val components = ConcurrentHashMap<Class<*>, Any>()

    fun <T : Any> registerComponent(name: String, type: Class<T>, component: T) {
        components[type] = component
        Mlog.debug("Init", "Component $name registered")
    }

    fun <T> getComponent(type: Class<T>): T? = type.cast(components[type])
}

/** Stand-in for the SDK core's own exception. */
class MetrixException(message: String) : RuntimeException(message)
