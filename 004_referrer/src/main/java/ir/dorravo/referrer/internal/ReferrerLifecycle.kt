/*
 * Tracks for each store source whether its referrer data has arrived, through a multi-step
 * lifecycle state with one step named after each DeviceStoreSourceType value.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.MultiStepLifecycleState
import ir.dorravo.referrer.DeviceStoreSourceType

internal class ReferrerLifecycle {
    private val referrerLifecycle: MultiStepLifecycleState = MultiStepLifecycleState(
        DeviceStoreSourceType.values().map { it.name }
    )

    /**
     * Wait [todo] lambda to be invoked when desired [sourceType] referrer is available
     */
    fun waitForReferrerData(
        sourceType: DeviceStoreSourceType? = null,
        todo: () -> Unit
    ) {
        // A null source is passed on as a null step name.
        referrerLifecycle.wait(sourceType?.name, todo)
    }

    internal fun referrerDataRetrieved(sourceType: DeviceStoreSourceType) {
        // Completes the step with the same enum name that waitForReferrerData waits on.
        referrerLifecycle.complete(sourceType.name)
    }
}
