package ir.dorravo.referrer

/**
 * Main entry point of Referrer module.
 */
class Referrer internal constructor(private val referrerStore: ReferrerStore) {

    /**
     * Returns [ReferrerData] of the specified store source
     * or an empty [ReferrerData] if there is no referrer data of that store cached yet.
     *
     * @param sourceType Store from which the referrer data was captured.
     */
    fun getReferrerData(sourceType: DeviceStoreSourceType = DeviceStoreSourceType.GOOGLE_PLAY): ReferrerData =
        referrerStore.getReferrer(sourceType)

    /**
     * Returns [ReferrerData] of all stores.
     */
    fun getAllReferrerData() = referrerStore.getReferrers()
}
