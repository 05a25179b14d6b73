package ir.dorravo.referrer

import ir.dorravo.internal.cpuThread
import ir.dorravo.utils.log.Mlog

internal class CaptureCheckAction(val capture: ReferrerCapture) : () -> Unit {
    override fun invoke() {
        // If after a certain amount of retry, capturing referrer data still fails, we cancel and
        // consider referrer as not available
        if (!capture.referrerStore.referrerRetrieved) {
            Mlog.warn("Referrer", "Capturing referrer data failed. Scheduling a retry.")
            // With a limit of 2, at most three requests are made, 3 seconds apart, before the
            // referrer is recorded as unavailable.
            if (capture.retryCount < 2)
                cpuThread(ReferrerCapture.retryDelay, RetryCaptureAction(this))
            else
                cpuThread(ReferrerUnavailableHandler(capture))
        }
    }
}
