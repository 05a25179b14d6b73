// Stand-in for the SDK core's log: writes each entry, its tag and its data to standard error.
package ir.dorravo.internal.log

object Mlog {
    fun debug(tag: String, message: String, vararg data: Any?) = write("D", tag, message, data)
    fun info(tag: String, message: String, vararg data: Any?) = write("I", tag, message, data)
    fun warn(tag: String, message: String, vararg data: Any?) = write("W", tag, message, data)
    fun error(tag: String, message: String, vararg data: Any?) = write("E", tag, message, data)

    private fun write(level: String, tag: String, message: String, data: Array<out Any?>) {
        val details = if (data.isEmpty()) "" else data.joinToString(prefix = " ", separator = " ")
        System.err.println("$level/$tag: $message$details")
    }
}
