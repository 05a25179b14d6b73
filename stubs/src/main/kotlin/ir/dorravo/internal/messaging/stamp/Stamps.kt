// Stand-in for the SDK core's message stamps: modules register stamps, and the core collects
// every registered stamp's data under its name for each message.
package ir.dorravo.internal.messaging.stamp

import java.util.concurrent.CopyOnWriteArrayList

abstract class ListStamp {
    abstract val name: String
    abstract fun collectStampData(): List<Map<String, Any?>>

    /** A stamp whose data is collected anew for each message. */
    abstract class Dynamic : ListStamp()
}

class StampRegistry {
    private val stamps = CopyOnWriteArrayList<ListStamp>()

    fun register(stamp: ListStamp) {
        stamps.add(stamp)
    }

    fun collectStampData(): Map<String, Any?> = stamps.associate { it.name to it.collectStampData() }
}
