/*
 * Runs the referrer check of the Google Play, Huawei and CafeBazaar capturers in turn; each one
 * reports a stored result or starts its own fetch, which may finish later.
 */
package ir.dorravo.referrer

internal class ReferrerStateController(
    private val googlePlayReferrerCapturer: GooglePlayReferrerCapturer,
    private val huaweiReferrerCapturer: HuaweiReferrerCapturer,
    private val cafeBazaarReferrerCapturer: CafeBazaarReferrerCapturer
) {
    fun checkReferrerState() {
        googlePlayReferrerCapturer.checkReferrerState()
        huaweiReferrerCapturer.checkReferrerState()
        cafeBazaarReferrerCapturer.checkReferrerState()
    }
}
