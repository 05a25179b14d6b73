package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import ir.dorravo.internal.cpuExecutor
import java.util.concurrent.CopyOnWriteArrayList

internal class ClientReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Shared by every receiver instance, so each registered listener gets every intent any
         * instance receives. A listener may remove itself while it is being called.
         */
        val listeners = CopyOnWriteArrayList<ClientReceiverCommunicator>()

        fun addObserver(listener: ClientReceiverCommunicator) {
            listeners.add(listener)
        }

        fun removeObserver(listener: ClientReceiverCommunicator) {
            listeners.remove(listener)
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent != null) {
            // Listeners run on the CPU executor rather than inside onReceive. A null intent is
            // dropped.
            cpuExecutor {
                listeners.forEach {
                    it.onNewBroadcastReceived(intent)
                }
            }
        }
    }
}
