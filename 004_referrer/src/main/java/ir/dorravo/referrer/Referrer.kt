package ir.dorravo.referrer

/**
 * Main entry point of Referrer module.
 */
class Referrer(private val referrerStore: ReferrerStore) {

    /**
     * Returns [ReferrerData] of the specified store source
     * or an empty [ReferrerData] if there is no referrer data of that store cached yet.
     *
     * @param sourceType Store from which the referrer data was captured.
     */
    fun getReferrerData(sourceType: DeviceStoreSourceType = DeviceStoreSourceType.GOOGLE_PLAY): ReferrerData =
        referrerStore.referrerDataMap[sourceType.name] ?: ReferrerData()

    /**
     * Returns [ReferrerData] of all stores.
     */
    fun getAllReferrerData() =
        DeviceStoreSourceType.values().toList()
            .map { source ->
                referrerStore.referrerDataMap[source.name] ?: ReferrerData()
            }
}
