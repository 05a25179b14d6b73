/*
 * Holds a boolean relay that starts false. referrerDataRetrieved sets it true, and
 * waitForReferrerData completes on the CPU thread once true is seen, or at once if it is already
 * true.
 */
package ir.dorravo.referrer.internal

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.internal.cpuThread
import javax.inject.Inject

internal class ReferrerLifecycle @Inject constructor() {

    private val referrerRelay = BehaviorRelay.createDefault(false)

    fun waitForReferrerData(): Completable =
            referrerRelay.filter { it }
                    .take(1)
                    .ignoreElements()
                    .observeOn(cpuThread())

    internal fun referrerDataRetrieved() {
        referrerRelay.accept(true)
    }
}
