// Stand-in for the SDK core's background executor: one real background thread, with or
// without a delay.
package ir.dorravo.internal

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

private val cpuThread = Executors.newSingleThreadScheduledExecutor { task ->
    Thread(task, "cpu").apply { isDaemon = true }
}

fun cpuExecutor(delay: Time? = null, todo: () -> Unit) {
    val task = Runnable {
        try {
            todo()
        } catch (e: Throwable) {
            Mlog.error("Executor", "A task failed", e)
        }
    }
    cpuThread.schedule(task, delay?.toMillis() ?: 0L, TimeUnit.MILLISECONDS)
}
