/*
 * A store connection that returns the raw referrer bundle and consumes the referrer by install
 * time.
 */
package ir.dorravo.referrer.cafebazaar.communicators

import android.os.Bundle
import ir.dorravo.internal.utils.common.Time

interface ClientConnectionCommunicator {
    fun getReferrerBundle(): Bundle?
    fun consumeReferrer(installBeginTime: Time)
}
