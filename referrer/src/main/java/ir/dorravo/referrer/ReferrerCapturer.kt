/*
 * Serves as the base for the per-store capturers: each subclass supplies its store type and its
 * fetch, then reports back through the success or failure handler. Both handlers persist a
 * ReferrerData, which marks the store as retrieved, and then notify ReferrerLifecycle.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.internal.ReferrerLifecycle

internal abstract class ReferrerCapturer(
    private val referrerStore: ReferrerStore,
    private val referrerLifecycle: ReferrerLifecycle
) {
    abstract val deviceStoreSource: DeviceStoreSourceType
    abstract fun captureReferrerData()
    /**
     * When the store already holds a result, only the lifecycle is notified and no new fetch
     * starts.
     */
    fun checkReferrerState() {
        if (referrerStore.referrerRetrieved(deviceStoreSource)) {
            referrerLifecycle.referrerDataRetrieved(deviceStoreSource)
        } else {
            captureReferrerData()
        }
    }

    fun onReferrerFetchSuccess(referrerData: ReferrerData) {
        Mlog.info(
            "Referrer",
            "Referrer data of ${deviceStoreSource.name} captured successfully",
            "referrer" to referrerData.referrer,
            "ibt" to referrerData.installBeginTime
        )
        referrerStore.updateReferrerData(deviceStoreSource, referrerData)
        referrerLifecycle.referrerDataRetrieved(deviceStoreSource)
    }

    fun onReferrerFetchFail() {
        Mlog.debug("Referrer", "Referrer API not available on the ${deviceStoreSource.name} device Store app.")
        // An unavailable marker is stored so that this store still counts as retrieved.
        val referrerData = ReferrerData(false, deviceStoreSource.name)
        referrerStore.updateReferrerData(deviceStoreSource, referrerData)
        referrerLifecycle.referrerDataRetrieved(deviceStoreSource)
    }
}
