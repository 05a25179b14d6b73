/*
 * Common source of a referrer bundle and receiver of install time.
 */
package connection

import android.os.Bundle
import ir.dorravo.internal.utils.common.Time

internal interface ReferrerConnection {
    fun sendInstallTime(installBeginTime: Time)
    fun getReferrerBundle(): Bundle?
}
