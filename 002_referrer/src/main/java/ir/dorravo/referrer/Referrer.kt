package ir.dorravo.referrer

import javax.inject.Inject

/**
 * Used for accessing install referrer data.
 */
class Referrer @Inject internal constructor(
    private val referrerStore: ReferrerStore
) {

    /**
     * Returns referrer data from the Play Store if it exists. Otherwise, returns data with `referrerAvailable` property
     * set to false: `data.referrerAvailable == false`.
     */
    fun getReferrerData(): ReferrerData =
        referrerStore.referrerData
}
