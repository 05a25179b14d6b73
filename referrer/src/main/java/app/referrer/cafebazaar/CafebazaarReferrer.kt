package app.referrer.cafebazaar

import android.content.Context
import android.os.Build
import android.os.Bundle
import app.referrer.ServiceReferrerConnection
import connection.ReferrerConnection
import broadcast.BroadcastListener
import broadcast.BroadcastReferrerConnection
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import java.util.concurrent.TimeUnit

/**
 * Fetches the install referrer from the Bazaar app, through a bound service or else through
 * broadcasts, and reports it to the current listener.
 */
internal class CafebazaarReferrer(private val context: Context) {
    private var listener: ReferrerListener? = null
    private var connection: ReferrerConnection? = null
    private var state = ConnectionState.DISCONNECTED

    private enum class ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED
    }

    private val isConnected: Boolean
        get() = state == ConnectionState.CONNECTED && connection != null

    @Suppress("DEPRECATION")
    private fun isBazaarOutdated(context: Context): Boolean {
        // A missing package or a failed lookup gives null, so the check returns false and the
        // request goes ahead.
        val packageInfo = try {
            context.packageManager.getPackageInfo("com.farsitel.bazaar", 0)
        } catch (e: Exception) {
            null
        }
        return packageInfo
            ?.let { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else it.versionCode.toLong() }
            ?.let { version -> version < 1700300L } ?: false
    }

    fun requestReferrer(referrerListener: ReferrerListener) {
        if (isBazaarOutdated(context)) {
            referrerListener.onReferrerUnavailable()
            return
        }
        // A later request replaces the listener, so only the latest one is called back.
        listener = referrerListener
        if (isConnected) {
            // There is already a binding referrer, so we can deliver it.
            deliverReferrer()
        } else {
            // Try once.
            if (state != ConnectionState.CONNECTING) {
                val connected = bindToService()
                if (!connected) {
                    // Retry binding again to ensure connection.
                    cpuExecutor(seconds(3L)) {
                        if (!bindToService()) {
                            listener?.onReferrerUnavailable()
                        }
                    }
                }
            }
        }
    }

    /**
     * Connects to Cafebazaar 's referrer service by binding to it directly,
     * and falls back to requesting the referrer via broadcasts.
     *
     * @return returns a boolean referring a connection is requested.
     * The callback will deliver the referrer during connection.
     */
    private fun bindToService(): Boolean {
        // Set before binding so a request made during the attempt does not bind a second time.
        state = ConnectionState.CONNECTING

        val serviceConnection = ServiceReferrerConnection(context) { deliverReferrer() }
        val success = serviceConnection.bindReferrerService()
        if (success) {
            connection = serviceConnection
            return true
        }

        // Binding to the service failed, so request the referrer via broadcast instead.
        val broadcastConnection = BroadcastReferrerConnection(context) { deliverReferrer() }
        ClientReceiver.addObserver(broadcastConnection)
        connection = broadcastConnection
        return true
    }

    /**
     * Delivers the referrer and sends install time to `Cafebazaar`.
     * After the delivery of the referrer, we disconnect.
     */
    private fun deliverReferrer() {
        // Marked connected first, so isConnected holds whenever a connection object is present.
        state = ConnectionState.CONNECTED
        val referrerData = if (isConnected) {
            buildReferrerData(connection?.getReferrerBundle())
        } else {
            Mlog.error("Referrer", "Cafebazaar", "Cafebazaar service was not connected on usage.")
            null
        }

        // Invoke callbacks.
        if (referrerData == null) {
            listener?.onReferrerUnavailable()
        } else {
            listener?.onReferrerReceived(referrerData)
            // Send install time if possible.
            referrerData.installBeginTime?.let { connection?.sendInstallTime(it) }
        }

        // Disconnect
        when (val connection = connection) {
            is BroadcastReferrerConnection -> {
                ClientReceiver.removeObserver(connection)
            }
            is ServiceReferrerConnection -> {
                connection.context.unbindService(connection)
            }
        }
        state = ConnectionState.DISCONNECTED
    }

    companion object {
        private fun buildReferrerData(bundle: Bundle?): ReferrerData? {
            // A null bundle or one without install_referrer gives null, which is reported as
            // unavailable. Missing timestamps read as 0.
            bundle ?: return null
            val referrer = bundle.getString("install_referrer") ?: return null
            return ReferrerData(
                true,
                DeviceStoreSourceType.CAFEBAZAAR.name,
                Time(bundle.getLong("install_begin_timestamp_milliseconds"), TimeUnit.MILLISECONDS),
                Time(bundle.getLong("referrer_click_timestamp_milliseconds"), TimeUnit.MILLISECONDS),
                referrer
            )
        }
    }
}
