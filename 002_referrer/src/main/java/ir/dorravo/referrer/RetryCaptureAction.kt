/*
 * Raises the retry count that CaptureCheckAction caps at two, then requests again.
 */
package ir.dorravo.referrer

internal class RetryCaptureAction(private val checkAction: CaptureCheckAction) : () -> Unit {
    override fun invoke() {
        checkAction.capture.retryCount++
        checkAction.capture.requestReferrer()
    }
}
