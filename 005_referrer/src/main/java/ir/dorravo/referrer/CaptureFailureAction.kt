/*
 * Saves a referrer record flagged as not installed from the Play Store, then signals the lifecycle
 * so anyone waiting resumes.
 */
package ir.dorravo.referrer

import ir.dorravo.utils.log.Mlog

internal class CaptureFailureAction(private val capture: ReferrerCapture) : () -> Unit {

    override fun invoke() {
        Mlog.debug("Referrer", "Referrer API not available on the device Play Store app.")
        capture.referrerStore.saveData(ReferrerData(installFromPlayStore = false))
        capture.referrerLifecycle.referrerDataRetrieved()
    }
}
