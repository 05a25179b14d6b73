package ir.dorravo.referrer.internal

import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Completable
import ir.dorravo.internal.cpuThread
import javax.inject.Inject

internal class ReferrerLifecycle @Inject constructor() {
    /**
     * Starts false and replays its latest value, so waits begun after retrieval complete at once.
     */
    private val referrerRelay = BehaviorRelay.createDefault(false)

    /**
     * Waits until all available referrer related data is ready and available before returning.
     */
    fun waitForReferrerData(): Completable =
        referrerRelay.filter { it }
            .take(1)
            .ignoreElements()
            .observeOn(cpuThread())

    /**
     * Calling again is harmless; the value stays true.
     */
    internal fun referrerDataRetrieved() {
        referrerRelay.accept(true)
    }
}
