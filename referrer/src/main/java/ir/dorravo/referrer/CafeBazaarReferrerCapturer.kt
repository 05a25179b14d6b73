/*
 * Captures the CafeBazaar install referrer through ReferrerClient and forwards its availability
 * callback to the shared success or failure handlers of ReferrerCapturer, which store the result
 * and notify the lifecycle.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.cafebazaar.ReferrerClient
import ir.dorravo.referrer.cafebazaar.ReferrerListener
import ir.dorravo.referrer.internal.ReferrerLifecycle

internal class CafeBazaarReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    context: Context
) :
    ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val deviceStoreSource = DeviceStoreSourceType.CAFEBAZAAR
    /**
     * The client is created lazily, so it is built only when a request is first made.
     */
    private val referrerClient by lazy { ReferrerClient(context) }
    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing ${DeviceStoreSourceType.CAFEBAZAAR} referrer data request")
        referrerClient.fetchReferrerData(object : ReferrerListener {
            override fun onAvailable(referrerData: ReferrerData) {
                onReferrerFetchSuccess(referrerData)
            }

            override fun onNotAvailable() {
                onReferrerFetchFail()
            }
        })
    }
}
