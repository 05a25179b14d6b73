/*
 * Tracks referrer retrieval per store with one MultiStepLifecycleState step for each
 * DeviceStoreSourceType name. Callers queue actions with waitForReferrerData, and
 * referrerDataRetrieved completes that store's step.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.internal.utils.common.MultiStepLifecycleState

internal class ReferrerLifecycle {
    private val referrerLifecycle = MultiStepLifecycleState(DeviceStoreSourceType.entries.map { it.name })

    /**
     * When sourceType is null, a null step name is passed on to wait.
     */
    fun waitForReferrerData(sourceType: DeviceStoreSourceType? = null, todo: () -> Unit) {
        referrerLifecycle.wait(sourceType?.name, todo)
    }

    internal fun referrerDataRetrieved(sourceType: DeviceStoreSourceType) {
        referrerLifecycle.complete(sourceType.name)
    }
}
