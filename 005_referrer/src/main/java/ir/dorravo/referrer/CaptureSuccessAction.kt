/*
 * Invoked with captured install referrer details, it turns the click and install-begin timestamps,
 * given in seconds, into Time values and saves them with the referrer string as a Play Store
 * install, then signals that referrer data is available.
 */
package ir.dorravo.referrer

import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.utils.Time
import ir.dorravo.utils.log.Mlog
import java.util.concurrent.TimeUnit

internal class CaptureSuccessAction(
        private val capture: ReferrerCapture,
        private val details: ReferrerDetails,
) : () -> Unit {

    override fun invoke() {
        Mlog.info("Referrer", "Referrer data captured successfully", "referrer" to details.installReferrer)
        capture.referrerStore.saveData(
                ReferrerData(
                        installFromPlayStore = true,
                        referrerClickedTime = Time(details.referrerClickTimestampSeconds, TimeUnit.SECONDS),
                        installBeginTime = Time(details.installBeginTimestampSeconds, TimeUnit.SECONDS),
                        referrer = details.installReferrer
                )
        )
        // Called after saveData, so the save is issued before anyone waiting on the lifecycle is
        // released.
        capture.referrerLifecycle.referrerDataRetrieved()
    }
}
