/*
 * Bundles the Google Play, Huawei and CafeBazaar referrer capturers into one value.
 */
package ir.dorravo.referrer

internal class ReferrerCapturers(
    val googlePlayReferrerCapturer: GooglePlayReferrerCapturer,
    val huaweiReferrerCapturer: HuaweiReferrerCapturer,
    val cafeBazaarReferrerCapturer: CafeBazaarReferrerCapturer
)
