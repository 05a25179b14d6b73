/*
 * Shared base for every store-specific capturer: captureReferrer skips the request when the store
 * already holds data for sourceType. Subclasses report their outcome through storeReferrerData or
 * reportUnavailable. Both outcomes save an entry and notify the lifecycle, so an unavailable
 * source is recorded just like a successful one.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.internal.ReferrerLifecycle

internal abstract class ReferrerCapturer(
    private val referrerStore: ReferrerStore,
    private val referrerLifecycle: ReferrerLifecycle
) {
    abstract val sourceType: DeviceStoreSourceType

    /**
     * Starts capturing referrer data of [sourceType] unless it has already been retrieved.
     */
    fun captureReferrer() {
        // The lifecycle is notified even when no request is made, so its listeners still learn
        // about data that is already cached.
        if (referrerStore.isRetrieved(sourceType)) referrerLifecycle.referrerDataRetrieved(sourceType) else performRequest()
    }

    abstract fun performRequest()

    fun storeReferrerData(referrerData: ReferrerData) {
        Mlog.info("Referrer", "Referrer data of ${sourceType.name} captured successfully", "referrer" to referrerData.referrer)
        referrerStore.saveReferrerData(sourceType, referrerData)
        referrerLifecycle.referrerDataRetrieved(sourceType)
    }

    fun reportUnavailable() {
        Mlog.debug("Referrer", "Referrer API not available on the ${sourceType.name} device Store app.")
        referrerStore.saveReferrerData(
            sourceType,
            ReferrerData(false, sourceType.name)
        )
        referrerLifecycle.referrerDataRetrieved(sourceType)
    }
}
