/*
 * Logs the captured install referrer, then defers storing it through ReferrerDataCallback until
 * the global lifecycle's config-update wait completes.
 */
package ir.dorravo.referrer

import com.android.installreferrer.api.ReferrerDetails
import ir.dorravo.utils.log.Mlog
import ir.dorravo.utils.rx.justDo

internal class ReferrerDetailsHandler(val capture: ReferrerCapture, val referrerDetails: ReferrerDetails) : () -> Unit {
    override fun invoke() {
        Mlog.info(
            "Referrer", "Referrer data captured successfully",
            "referrer" to referrerDetails.installReferrer
        )
        val callback = ReferrerDataCallback(this)
        capture.globalLifecycle.waitForConfigUpdate().justDo { callback() }
    }
}
