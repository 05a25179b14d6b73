/*
 * Persists referrer results per store in two maps keyed by the store's enum name: one flags that a
 * result exists and the other holds the ReferrerData. Writing data always sets the flag, and reads
 * fall back to false or an empty ReferrerData for stores with nothing stored.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.PersistedMap

internal class ReferrerStore(
    metrixStorage: MetrixStorage
) {
    private val referrerRetrieved: PersistedMap<Boolean> =
        metrixStorage.createStoredMap("referrer_retrieved", Boolean::class.javaObjectType)
    private val referrerData: PersistedMap<ReferrerData> =
        metrixStorage.createStoredMap("referrer_data", ReferrerData::class.java)

    fun referrerRetrieved(sourceType: DeviceStoreSourceType) = referrerRetrieved[sourceType.name] ?: false

    fun updateReferrerData(sourceType: DeviceStoreSourceType, referrer: ReferrerData) {
        referrerRetrieved[sourceType.name] = true
        this.referrerData[sourceType.name] = referrer
    }

    /**
     * True when the referrer of every store has been retrieved.
     */
    fun allReferrersRetrieved(): Boolean {
        // A store that was never written yields null, which fails the check, so this stays false
        // until every enum value has a result.
        return DeviceStoreSourceType.values().map { referrerRetrieved[it.name] }.all { it == true }
    }

    fun getReferrer(source: DeviceStoreSourceType):ReferrerData {
        return referrerData[source.name] ?: ReferrerData()
    }

    fun getReferrers(): List<ReferrerData> {
        return DeviceStoreSourceType.values().map {  referrerData[it.name] ?: ReferrerData() }
    }
}
