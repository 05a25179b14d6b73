/*
 * Receives broadcast intents; the intent passed in may be null.
 */
package broadcast

import android.content.Intent

internal interface BroadcastListener {
    fun onBroadcastReceived(intent: Intent?)
}
