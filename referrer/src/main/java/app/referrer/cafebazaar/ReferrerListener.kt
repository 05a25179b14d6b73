/*
 * Callback that gets either the referrer data or a notice that none is available.
 */
package app.referrer.cafebazaar

import ir.dorravo.referrer.ReferrerData

interface ReferrerListener {
    fun onReferrerReceived(referrerData: ReferrerData)
    fun onReferrerUnavailable()
}
