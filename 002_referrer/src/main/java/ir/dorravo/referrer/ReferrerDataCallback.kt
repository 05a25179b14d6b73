/*
 * Builds a ReferrerData marked available from the Play Store referrer details, with both
 * timestamps normalized from seconds by the time provider. It saves that data and then signals the
 * referrer lifecycle.
 */
package ir.dorravo.referrer

import java.util.concurrent.TimeUnit

internal class ReferrerDataCallback(private val capture: ReferrerDetailsHandler) : () -> Unit {
    override fun invoke() {
        with(capture) {
            capture.referrerStore.saveReferrerData(
                ReferrerData(
                    referrerAvailable = true,
                    installBeginTime =
                        capture.timeProvider.normalizeTime(
                            referrerDetails.installBeginTimestampSeconds,
                            TimeUnit.SECONDS
                        ),
                    referrerClickTime =
                        capture.timeProvider.normalizeTime(
                            referrerDetails.referrerClickTimestampSeconds,
                            TimeUnit.SECONDS
                        ),
                    referrerUrl = referrerDetails.installReferrer
                )
            )
            // This runs after saving, so anything reacting to the lifecycle already sees
            // referrerRetrieved set to true and the new data stored.
            capture.referrerLifecycle.referrerDataRetrieved()
        }
    }
}
