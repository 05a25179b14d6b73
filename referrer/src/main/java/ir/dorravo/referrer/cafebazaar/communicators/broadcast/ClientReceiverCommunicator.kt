/*
 * Observer contract for objects that receive intents forwarded by ClientReceiver.
 */
package ir.dorravo.referrer.cafebazaar.communicators.broadcast

import android.content.Intent

interface ClientReceiverCommunicator {
    fun onNewBroadcastReceived(intent: Intent)
}
