package ir.dorravo.referrer

import ir.dorravo.internal.MetrixStorage
import javax.inject.Inject

/**
 * Stores whether referrer data has been captured and the captured data itself
 */
internal class ReferrerStore @Inject constructor(metrixStorage: MetrixStorage) {
    var referrerRetrieved by metrixStorage.storedBoolean("referrer_captured", false)
    var referrerData by metrixStorage.storedObject("referrer_data", ReferrerData(false), ReferrerData::class.java)

    /**
     * Both values are persisted. Until this is called, reads return ReferrerData(false) and
     * referrerRetrieved stays false.
     */
    fun saveReferrerData(referrer: ReferrerData) {
        referrerRetrieved = true
        referrerData = referrer
    }
}
