/*
 * Callback that gets either parsed referrer data or notice that none is available.
 */
package ir.dorravo.referrer.cafebazaar

import ir.dorravo.referrer.ReferrerData

interface ReferrerListener {
    fun onAvailable(referrerData: ReferrerData)
    fun onNotAvailable()
}
