/*
 * Persists two things for each store source in two stored maps keyed by the enum name: whether its
 * referrer was retrieved, and the referrer data itself.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.MetrixStorage

internal class ReferrerStore(
    metrixStorage: MetrixStorage
) {
    private val retrievedMap =
        metrixStorage.createStoredMap("referrer_retrieved", Boolean::class.javaObjectType)
    private val referrerDataMap =
        metrixStorage.createStoredMap("referrer_data", ReferrerData::class.java)

    /**
     * A source that has never been saved reads as false.
     */
    fun isRetrieved(sourceType: DeviceStoreSourceType) = retrievedMap[sourceType.name] ?: false
    fun saveReferrerData(sourceType: DeviceStoreSourceType, referrer: ReferrerData) {
        retrievedMap[sourceType.name] = true
        referrerDataMap[sourceType.name] = referrer
    }
}
