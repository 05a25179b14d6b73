/*
 * Asks Bazaar for the install referrer by broadcast and keeps the reply it sends back.
 * Construction sends the get request and starts a five-second timer. Either the reply arriving or
 * the timer expiring with no reply calls onConnected, and getReferrerBundle then returns the
 * stored reply or null. Install time is reported with a separate consume broadcast.
 */
package broadcast

import android.content.Context
import android.content.Intent
import android.os.Bundle
import connection.ReferrerConnection
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.referrer.cafebazaar.communicators.ClientConnectionCommunicator
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiverCommunicator
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds

internal class BroadcastReferrerConnection(
    private val context: Context,
    private val onConnected: () -> Unit,
) : BroadcastListener, ReferrerConnection, ClientConnectionCommunicator, ClientReceiverCommunicator {

    /**
     * Set only by a reply carrying the get action; stays null if none arrives.
     */
    private var response: Bundle? = null

    init {
        val getReferrerIntent = createBaseIntent().apply {
            action = "com.farsitel.bazaar.referrer.get"
        }
        sendIntent(getReferrerIntent)
        // With no reply after five seconds, onConnected still runs, so the caller reads a null
        // bundle.
        cpuExecutor(seconds(5L)) {
            if (response == null) {
                onConnected()
            }
        }
    }

    override fun sendInstallTime(time: Time) {
        val consumeIntent = createBaseIntent().apply {
            action = "com.farsitel.bazaar.referrer.consume"
            putExtra("installTime", time.toMillis())
        }
        context.sendBroadcast(consumeIntent)
    }

    override fun consumeReferrer(installBeginTime: Time) = sendInstallTime(installBeginTime)

    override fun getReferrerBundle() = response

    override fun onNewBroadcastReceived(intent: Intent) = onBroadcastReceived(intent)

    override fun onBroadcastReceived(intent: Intent?) {
        intent?.let {
            if (intent.action == "com.farsitel.bazaar.referrer.get") {
                // A reply with no response extra stores an empty Bundle, so the timer's null check
                // no longer passes.
                response = intent.getBundleExtra("response") ?: Bundle()
                onConnected()
            }
        }
    }

    private fun createBaseIntent() = Intent().apply {
        val extras = Bundle().apply {
            putString("packageName", context.packageName)
        }
        `package` = "com.farsitel.bazaar"
        putExtras(extras)
    }

    private fun sendIntent(intent: Intent) {
        context.sendBroadcast(intent)
    }
}
