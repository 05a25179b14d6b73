// Stand-in for the SDK core's lifecycle of named steps: a waiter runs once, when its step
// completes (or all steps, for no name), at once if that is done already.
package ir.dorravo.internal.utils.common

class MultiStepLifecycleState(private val steps: List<String>) {
    private val completed = mutableSetOf<String>()
    private val waiters = mutableListOf<Pair<String?, () -> Unit>>()

    fun wait(step: String?, todo: () -> Unit) {
        val ready = synchronized(this) {
            isDone(step).also { done -> if (!done) waiters.add(step to todo) }
        }
        if (ready) todo()
    }

    fun complete(step: String) {
        val ready = synchronized(this) {
            completed.add(step)
            waiters.filter { isDone(it.first) }.also { waiters.removeAll(it) }
        }
        ready.forEach { it.second() }
    }

    private fun isDone(step: String?) = if (step == null) completed.containsAll(steps) else step in completed
}
