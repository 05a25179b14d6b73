/*
 * Asks the CAFEBAZAAR source for referrer data through CafeBazaarReferrerClient and feeds the
 * answer into the shared ReferrerCapturer flow. performRequest installs a listener on the client
 * and then takes one of three paths: it reports unavailable at once, requests directly on a live
 * connection, or schedules a delayed CafeBazaarRequestTask.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.cafebazaar.CafeBazaarReferrerClient
import ir.dorravo.referrer.cafebazaar.CafeBazaarReferrerListener
import ir.dorravo.referrer.cafebazaar.CafeBazaarRequestTask

internal class CafeBazaarReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val sourceType = DeviceStoreSourceType.CAFEBAZAAR
    /**
     * Created on the first performRequest call and reused afterwards, so the listener and
     * connection state carry over between requests.
     */
    private val client by lazy { CafeBazaarReferrerClient(context) }

    override fun performRequest() {
        Mlog.debug("Referrer", "Performing $sourceType referrer data request")
        val listener = object : CafeBazaarReferrerListener {
            override fun onReferrerDataReceived(referrerData: ReferrerData) {
                storeReferrerData(referrerData)
            }

            override fun onReferrerUnavailable() {
                reportUnavailable()
            }

        }
        // Check app availability
        if (client.isUnavailable(client.context)) {
            listener.onReferrerUnavailable()
        } else {
            client.apply {
                referrerListener = listener
                // Request right away if already connected, otherwise schedule a connection
                if (isConnected()) {
                    requestReferrer()
                } else if (connectionState != CafeBazaarReferrerClient.ConnectionState.CONNECTING && !isFinished()) {
                    cpuExecutor(seconds(3), CafeBazaarRequestTask(this))
                }
            }
        }
    }
}
