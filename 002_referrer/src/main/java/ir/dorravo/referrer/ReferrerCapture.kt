package ir.dorravo.referrer

import android.content.Context
import android.os.RemoteException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import ir.dorravo.internal.MetrixGlobalLifecycle
import ir.dorravo.internal.TimeProvider
import ir.dorravo.internal.cpuThread
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.seconds
import javax.inject.Inject

/**
 * Captures and stores referrer details
 */
internal class ReferrerCapture @Inject constructor(
    val referrerStore: ReferrerStore,
    val globalLifecycle: MetrixGlobalLifecycle,
    val referrerLifecycle: ReferrerLifecycle,
    val timeProvider: TimeProvider,
    private val context: Context,
) {

    /**
     * Built anew for each request, since a client that has been ended can't be started again.
     */
    lateinit var referrerClient: InstallReferrerClient
    /**
     * Incremented by RetryCaptureAction before each retry; CaptureCheckAction stops retrying once
     * it reaches 2.
     */
    var retryCount = 0

    internal fun requestReferrer() {
        Mlog.debug("Referrer", "Performing referrer data request")
        // If anything related to referrer capturing fails, we schedule a retry
        try {
            // Any failure here ends in scheduleCaptureCheck, which either retries or records the
            // referrer as unavailable.
            referrerClient = ReferrerClientProvider(context)()
            referrerClient.startConnection(ReferrerStateListener(this))
        } catch (e: Exception) {
            Mlog.error("Referrer", "Error establishing connection with GP referrer client.")
            scheduleCaptureCheck()
        }
    }

    fun scheduleCaptureCheck() {
        cpuThread(CaptureCheckAction(this))
    }

    companion object {
        val retryDelay = seconds(3L)
    }
}

internal class ReferrerStateAction(private val listener: ReferrerStateListener, private val responseCode: Int) : () -> Unit {

    override fun invoke() {
        when (responseCode) {
            InstallReferrerResponse.OK -> {
                // Connection established
                val capture = listener.capture
                // A RemoteException yields null, so no details handler runs and the scheduled
                // check takes over.
                val referrerDetails = try {
                    capture.referrerClient.installReferrer
                } catch (e: RemoteException) {
                    // Error while retrieving data
                    capture.scheduleCaptureCheck()
                    null
                }
                referrerDetails?.let {
                    cpuThread(ReferrerDetailsHandler(capture, it))
                }
            }
            InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                // Couldn't connect to Play Service. Play Service may have been temporarily unavailable.
                listener.capture.scheduleCaptureCheck()
            }
            // Referrer API isn't supported by the device's Play Store app
            InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> cpuThread(ReferrerUnavailableHandler(listener.capture))
            // Any other response, such as a transient disconnect, goes through the retry check
            else -> listener.capture.scheduleCaptureCheck()
        }
        // Runs for every response code, including unlisted ones, so each connection is closed
        // whatever the outcome.
        listener.capture.referrerClient.endConnection()
    }

}
