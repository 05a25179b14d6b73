/*
 * Fetches install referrer data from the store app and reports it once through a ReferrerListener.
 * fetchReferrerData first rejects an outdated store, then tryToConnect tries a bound service and
 * falls back to a broadcast channel, retrying once after a delay. Either channel calls
 * connectionEstablished, which reads the bundle, notifies the listener, consumes the referrer and
 * tears the connection down; clientState and clientConnection gate each step.
 */
package ir.dorravo.referrer.cafebazaar

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.os.Bundle
import app.referrer.ServiceReferrerConnection
import broadcast.BroadcastReferrerConnection
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.internal.utils.common.seconds
import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.referrer.ReferrerData
import ir.dorravo.referrer.cafebazaar.communicators.ClientConnectionCommunicator
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiverCommunicator
import java.util.concurrent.TimeUnit

class ReferrerClient(private val context: Context) {

    /**
     * Replaced on each accepted fetch, so a fetch arriving while CONNECTING redirects the pending
     * result to the newest listener.
     */
    private var referrerListener: ReferrerListener? = null
    private var clientConnection: ClientConnectionCommunicator? = null

    private var clientState = ClientState.DISCONNECTED

    /**
     * Both checks matter, since clientConnection stays set after endConnection.
     */
    private val connected: Boolean
        get() = clientState == ClientState.CONNECTED && clientConnection != null

    private fun establishConnection() {
        if (!connected) {
            // An attempt is already in flight and its callback will serve the current listener, so
            // no second attempt starts.
            if (clientState == ClientState.CONNECTING) {
                return
            }
            scheduleConnection()
        } else {
            connectionEstablished()
        }
    }

    private fun scheduleConnection() {
        if (!tryToConnect()) {
            // For a 3 seconds time interval we try to connect to services/packages till 1 time.
            cpuExecutor(seconds(3L)) {
                // Second and final attempt; if both channels fail again, the listener hears that
                // no referrer is available.
                if (!tryToConnect()) {
                    referrerListener?.onNotAvailable()
                }
            }
        }
    }

    /**
     * CONNECTING is set first so overlapping calls return early. Success leaves it CONNECTING
     * until connectionEstablished runs, and failure resets it to DISCONNECTED.
     */
    private fun tryToConnect(): Boolean {
        clientState = ClientState.CONNECTING
        if (tryConnectingByService()) {
            return true
        }
        if (tryConnectingByBroadcast()) {
            return true
        }
        clientState = ClientState.DISCONNECTED
        return false
    }

    private fun tryConnectingByService(): Boolean {
        val serviceConnection = getServiceConnection()
        // Counts only when bindReferrerService returns true; the referrer is read later, when the
        // connection invokes connectionEstablished.
        if ((serviceConnection as? ServiceReferrerConnection)?.bindReferrerService() == true) {
            clientConnection = serviceConnection
            return true
        }
        return false
    }

    private fun tryConnectingByBroadcast(): Boolean {
        val broadcastConnection = getBroadcastConnection()
        // Only a connection able to observe broadcasts is registered with ClientReceiver, which
        // then forwards incoming intents to it.
        if (broadcastConnection is ClientReceiverCommunicator) {
            ClientReceiver.addObserver(broadcastConnection)
            clientConnection = broadcastConnection
            return true
        }
        return false
    }

    private fun getServiceConnection(): ClientConnectionCommunicator =
        ServiceReferrerConnection(context, ::connectionEstablished)

    private fun getBroadcastConnection(): ClientConnectionCommunicator =
        BroadcastReferrerConnection(context, ::connectionEstablished)

    private fun connectionEstablished() {
        // Must be CONNECTED before reading, otherwise runIfConnected logs an error and returns
        // null.
        clientState = ClientState.CONNECTED
        val referrerDetails = getReferrerDetails()
        if (referrerDetails == null) {
            referrerListener?.onNotAvailable()
        } else {
            referrerListener?.onAvailable(referrerDetails)
            consumeReferrer(referrerDetails.installBeginTime)
        }
        endConnection()
    }

    private fun getReferrerDetails(): ReferrerData? {
        return runIfConnected {
            val bundle = clientConnection?.getReferrerBundle()
            generateReferrerData(bundle)
        }
    }

    private fun generateReferrerData(bundle: Bundle?): ReferrerData? {
        // Example: a bundle with install_referrer but no timestamp keys yields both times as 0 ms,
        // because Bundle.getLong defaults to 0. A bundle without install_referrer yields null.
        val referrerUrl = bundle?.getString(KEY_INSTALL_REFERRER)

        return if (bundle == null || referrerUrl == null)
            null
        else {
            ReferrerData(
                true,
                DeviceStoreSourceType.CAFEBAZAAR.name,
                Time(bundle.getLong(KEY_INSTALL_BEGIN_TIMESTAMP), TimeUnit.MILLISECONDS),
                Time(bundle.getLong(KEY_REFERRER_CLICK_TIMESTAMP), TimeUnit.MILLISECONDS),
                referrerUrl
            )
        }
    }

    private fun consumeReferrer(installBeginTime: Time?) {
        installBeginTime?.let {
            clientConnection?.consumeReferrer(installBeginTime)
        }
    }

    private fun endConnection() {
        // Unregisters a broadcast observer or unbinds a service, then resets to DISCONNECTED so a
        // later fetch reconnects.
        clientConnection?.run {
            if (this is ClientReceiverCommunicator) {
                ClientReceiver.removeObserver(this)
            } else if (this is ServiceReferrerConnection) {
                context.unbindService(this)
            }
        }
        clientState = ClientState.DISCONNECTED
    }

    private fun <T> runIfConnected(block: () -> T): T? {
        return if (!connected) {
            Mlog.error("Referrer", "Cafebazaar", "Cafebazaar service was not connected on usage.")
            null
        } else {
            block()
        }
    }

    /**
     * A store that is not installed counts as not outdated, so fetching proceeds to the connection
     * attempts. Example: version code 1_700_299 is below 1_700_300 and is reported as outdated.
     */
    private fun outdatedBazaarInstalled(context: Context): Boolean =
        getBazaarPackageInfo(context).let { bazaarPackageInfo ->
            bazaarPackageInfo != null && bazaarPackageInfo.getBazaarVersionCode() < SUPPORTED_BAZAAR_CLIENT_VERSION
        }

    private fun getBazaarPackageInfo(context: Context): PackageInfo? {
        // Any lookup failure, including the package being absent, maps to null.
        return try {
            context.packageManager.getPackageInfo(SERVICE_PACKAGE_NAME, 0)
        } catch (e: Exception) {
            null
        }
    }

    private fun PackageInfo.getBazaarVersionCode(): Long =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) getLongVersionCode() else versionCode.toLong()

    fun fetchReferrerData(referrerListener: ReferrerListener) {
        // An outdated store is reported as unavailable at once, without storing the listener or
        // connecting.
        if (outdatedBazaarInstalled(context)) {
            referrerListener.onNotAvailable()
        } else {
            this.referrerListener = referrerListener
            establishConnection()
        }
    }

    enum class ClientState {
        DISCONNECTED, CONNECTING, CONNECTED
    }

    private companion object {
        // This is the version that support cafebazaar referrer service
        const val SUPPORTED_BAZAAR_CLIENT_VERSION = 1_700_300L
        const val SERVICE_PACKAGE_NAME = "com.farsitel.bazaar"
        const val KEY_INSTALL_REFERRER = "install_referrer"
        /**
         * The timestamp values are milliseconds and are wrapped in Time with
         * TimeUnit.MILLISECONDS.
         */
        const val KEY_REFERRER_CLICK_TIMESTAMP = "referrer_click_timestamp_milliseconds"
        const val KEY_INSTALL_BEGIN_TIMESTAMP = "install_begin_timestamp_milliseconds"
    }
}
