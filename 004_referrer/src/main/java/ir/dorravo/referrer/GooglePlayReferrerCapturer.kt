/*
 * Fetches Google Play install referrer data through the Install Referrer library and saves it via
 * ReferrerCapturer. Each performRequest opens a new InstallReferrerClient connection. Its setup
 * callback runs on cpuExecutor and either stores the details, marks the source unavailable, or
 * calls retryCapture, and then it ends the connection. retryCapture reschedules performRequest
 * after retryDelay until retryCount reaches its limit, and then it reports unavailable.
 */
package ir.dorravo.referrer

import android.annotation.SuppressLint
import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.internal.ReferrerLifecycle
import java.util.concurrent.TimeUnit

internal class GooglePlayReferrerCapturer(
    private val referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val sourceType = DeviceStoreSourceType.GOOGLE_PLAY
    /**
     * Built anew for each request, since a client that has been ended can't be started again.
     */
    private lateinit var referrerClient: InstallReferrerClient
    private companion object {
        val retryDelay = seconds(3)
    }

    /**
     * Counts retries for this capturer instance and is never reset. Failures at counts 0 and 1
     * each schedule another attempt, and a failure at 2 reports unavailable, so there are at most
     * three connection attempts.
     */
    private var retryCount = 0

    override fun performRequest() {
        Mlog.debug("Referrer", "Performing $sourceType referrer data request")
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerServiceDisconnected() {
                    // A dropped service connection counts as a failure and goes through the same
                    // retry path.
                    cpuExecutor { retryCapture() }
                }

                @SuppressLint("SwitchIntDef")
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    cpuExecutor {
                        when (responseCode) {
                            InstallReferrerResponse.OK -> {
                                var response: ReferrerDetails? = null
                                try {
                                    // A RemoteException leaves response null, so the retry is the
                                    // only outcome and nothing is stored.
                                    response = referrerClient.installReferrer
                                } catch (e: RemoteException) {
                                    retryCapture()
                                }
                                if (response != null) {
                                    // Both timestamps arrive as seconds since the epoch and are
                                    // wrapped as Time in seconds. The raw referrer string is
                                    // stored unchanged.
                                    storeReferrerData(
                                        ReferrerData(
                                            true,
                                            sourceType.name,
                                            Time(
                                                response.installBeginTimestampSeconds,
                                                TimeUnit.SECONDS
                                            ),
                                            Time(
                                                response.referrerClickTimestampSeconds,
                                                TimeUnit.SECONDS
                                            ),
                                            response.installReferrer
                                        )
                                    )
                                }
                            }
                            InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                                retryCapture()
                            }
                            // The only response code treated as a final failure: there is no
                            // retry, and the source is recorded as unavailable.
                            InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                                reportUnavailable()
                            }
                            else -> {
                                // Any other code, such as a developer error or a disconnected
                                // service, is retried just like SERVICE_UNAVAILABLE.
                                retryCapture()
                            }
                        }
                        // Runs for every response code. A retry starts a fresh connection after
                        // its delay, so ending this one does not cancel it.
                        referrerClient.endConnection()
                    }
                }
            })
        } catch (e: Exception) {
            // Catches failures from building the client or starting the connection, and these are
            // retried too.
            Mlog.error("Referrer", "Error establishing connection with $sourceType referrer client.")
            retryCapture()
        }
    }

    private fun retryCapture() {
        // Does nothing once the store reports this source as retrieved, so late callbacks after a
        // success don't schedule more attempts.
        if (referrerStore.isRetrieved(sourceType).not()) {
            Mlog.warn("Referrer", "Capturing referrer data of ${sourceType.name} failed. Scheduling a retry.")
            if (retryCount < 2) {
                cpuExecutor(retryDelay) {
                    // Incremented inside the delayed task, so the count rises only when the retry
                    // actually runs.
                    retryCount++
                    performRequest()
                }
            } else {
                reportUnavailable()
            }
        }
    }
}
