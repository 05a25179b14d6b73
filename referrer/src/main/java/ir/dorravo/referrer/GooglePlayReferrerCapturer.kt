/*
 * Fetches the Google Play install referrer through InstallReferrerClient, building a fresh client
 * for each attempt and handling its callbacks on cpuExecutor. A setup result of OK reads the
 * details and passes them to onReferrerDataRetrieved. An unavailable service, a disconnect, a
 * thrown exception or an unknown code goes through onReferrerFetchRetry. An unsupported feature
 * records failure directly. Retries are delayed and capped by connectionRetryCount, and once the
 * cap is reached a failed ReferrerData is stored.
 */
package ir.dorravo.referrer

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.DeviceStoreSourceType.GOOGLE_PLAY
import ir.dorravo.referrer.internal.ReferrerLifecycle
import java.util.concurrent.TimeUnit

internal class GooglePlayReferrerCapturer(
    private val referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    companion object {
        /**
         * This is the wait between a failed attempt and the next call to captureReferrerData.
         */
        private val REFERRER_CONNECTION_RETRY_DELAY = seconds(3)
    }

    override val deviceStoreSource = DeviceStoreSourceType.GOOGLE_PLAY
    /**
     * Built anew for each attempt, since a client that has been ended can't be started again.
     */
    internal lateinit var referrerClient: InstallReferrerClient
    /**
     * Counts scheduled retries. It is raised inside the delayed task, just before the new attempt,
     * and nothing here resets it, so at most two retries run for this instance.
     */
    private var connectionRetryCount = 0

    /**
     * Converts the Play timestamps, which are given in seconds, into Time values and stores them
     * with the raw referrer string as a successful ReferrerData.
     */
    internal fun onReferrerDataRetrieved(referrerDetails: ReferrerDetails) {
        onReferrerFetchSuccess(
            ReferrerData(
                true,
                GOOGLE_PLAY.name,
                Time(referrerDetails.installBeginTimestampSeconds, TimeUnit.SECONDS),
                Time(referrerDetails.referrerClickTimestampSeconds, TimeUnit.SECONDS),
                referrerDetails.installReferrer
            )
        )
    }

    internal fun onReferrerFetchRetry() {
        // Once any result, successful or failed, is stored for Google Play, nothing is retried, so
        // a disconnect callback that arrives after success has no effect.
        if (!referrerStore.referrerRetrieved(GOOGLE_PLAY)) {
            Mlog.warn("Referrer", "Capturing referrer data of ${GOOGLE_PLAY.name} failed. Scheduling a retry.")
            // With a count of 0 or 1 a retry is scheduled; at 2 the failure is recorded instead,
            // so a source that keeps failing still ends up with stored data.
            if (connectionRetryCount < 2) {
                cpuExecutor(REFERRER_CONNECTION_RETRY_DELAY) {
                    connectionRetryCount++
                    captureReferrerData()
                }
            } else {
                onReferrerFetchFail()
            }
        }
    }

    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing $GOOGLE_PLAY referrer data request")
        try {
            referrerClient = InstallReferrerClient.newBuilder(context).build()
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    // The response is handled on cpuExecutor rather than on the thread that
                    // delivered the callback.
                    cpuExecutor {
                        when (responseCode) {
                            //Connection established
                            InstallReferrerClient.InstallReferrerResponse.OK -> {
                                //gathering referrer data
                                val referrerDetails = try {
                                    referrerClient.installReferrer
                                } catch (e: android.os.RemoteException) {
                                    // A remote failure while reading the details is treated like a
                                    // lost connection and retried, and the null result skips
                                    // onReferrerDataRetrieved.
                                    onReferrerFetchRetry()
                                    null
                                }
                                referrerDetails?.let { onReferrerDataRetrieved(it) }
                            }
                            //Connection couldn't be established
                            InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                                onReferrerFetchRetry()
                            }
                            //API not supported on the current Play Store app
                            InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                                onReferrerFetchFail()
                            }
                            //Any other code, such as a transient disconnect, is retried
                            else -> onReferrerFetchRetry()
                        }
                        // The connection is closed after every response code, including the retry
                        // cases.
                        referrerClient.endConnection()
                    }
                }

                override fun onInstallReferrerServiceDisconnected(): Unit = cpuExecutor {
                    onReferrerFetchRetry()
                }
            })
        } catch (e: Exception) {
            Mlog.error("Referrer", "Error establishing connection with $GOOGLE_PLAY referrer client.")
            onReferrerFetchRetry()
        }
    }
}
