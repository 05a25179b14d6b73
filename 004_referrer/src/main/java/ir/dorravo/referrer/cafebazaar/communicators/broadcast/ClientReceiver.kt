package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.referrer.bazaar.communication.broadcast.ReferrerIntentListener

internal class ClientReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Shared by every receiver instance, so each registered listener gets every intent any
         * instance receives.
         */
        val listeners = mutableListOf<ReferrerIntentListener>()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // Listeners run on the CPU executor rather than inside onReceive. A null intent is
            // dropped.
            cpuExecutor {
                listeners.forEach {
                    it.onIntentReceived(intent)
                }
            }
        }
    }
}
