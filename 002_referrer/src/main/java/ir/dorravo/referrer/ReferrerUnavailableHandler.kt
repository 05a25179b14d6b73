/*
 * Saves the referrer as unavailable, which still marks it retrieved so later starts skip the
 * request, then signals the lifecycle.
 */
package ir.dorravo.referrer

import ir.dorravo.utils.log.Mlog

internal class ReferrerUnavailableHandler(private val capture: ReferrerCapture) : () -> Unit {
    override fun invoke() {
        Mlog.debug("Referrer", "Referrer API not available on the device Play Store app.")
        capture.referrerStore.saveReferrerData(
            ReferrerData(referrerAvailable = false)
        )
        capture.referrerLifecycle.referrerDataRetrieved()
    }
}
