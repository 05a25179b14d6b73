// Stand-in for the SDK core's time value: an amount in a unit.
package ir.dorravo.internal.utils.common

import java.util.concurrent.TimeUnit

data class Time(val value: Long, val unit: TimeUnit) {
    fun toMillis(): Long = unit.toMillis(value)
}

fun seconds(value: Long) = Time(value, TimeUnit.SECONDS)
