package app.referrer

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import connection.ReferrerConnection
import ir.dorravo.referrer.cafebazaar.communicators.ClientConnectionCommunicator
import ir.dorravo.internal.cpuExecutor
import ir.dorravo.internal.utils.common.Time

/**
 * Bound-service channel. It holds the remote interface only between the connect and disconnect
 * callbacks.
 */
internal class ServiceReferrerConnection(
    val context: Context,
    private val onConnected: () -> Unit,
): ServiceConnection, ReferrerConnection, ClientConnectionCommunicator {

    private var serviceInterface: ReferrerProviderInterface? = null

    override fun sendInstallTime(installBeginTime: Time) {
        // Does nothing while the service is not connected, or once its process has died.
        try {
            serviceInterface?.reportInstallTime(context.packageName, installBeginTime.toMillis())
        } catch (e: RemoteException) {
        }
    }

    override fun consumeReferrer(installBeginTime: Time) = sendInstallTime(installBeginTime)

    /**
     * Null while not connected, or when the service's process dies during the call, which the
     * caller treats as no referrer.
     */
    override fun getReferrerBundle(): Bundle? = try {
        serviceInterface?.getReferrer(context.packageName)
    } catch (e: RemoteException) {
        null
    }

    internal fun bindReferrerService(): Boolean {
        val componentServiceIntent =
            Intent("com.cafebazaar.referrer.BIND").apply {
                setComponent(ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.referrerprovider.ReferrerProviderServiceImpl"))
            }

        // Returns false when no service resolves for the component, so the caller falls back to
        // broadcasts.
        val serviceInfo = context.packageManager.queryIntentServices(componentServiceIntent, 0)
            .firstOrNull()
            ?.serviceInfo ?: return false

        // Only bind when the resolved service belongs to Bazaar.
        if (!isValidService(serviceInfo.packageName, serviceInfo.name)) {
            return false
        }
        // A false result also triggers the broadcast fallback. On true, delivery happens later in
        // onServiceConnected.
        return context.bindService(componentServiceIntent, this, Context.BIND_AUTO_CREATE)
    }

    override fun onServiceConnected(componentName: ComponentName?, service: IBinder?) {
        // ServiceConnection callbacks arrive on the main thread. Interface setup and onConnected
        // are handed to cpuExecutor instead.
        cpuExecutor {
            serviceInterface = ReferrerProviderInterface.ReferrerProviderStub.asInterface(service)
            onConnected()
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        cpuExecutor {
            serviceInterface = null
        }
    }

    companion object {
        /**
         * Checks that the service belongs to the Bazaar package and has a name.
         */
        fun isValidService(packageName: String?, className: String?): Boolean =
            "com.farsitel.bazaar" == packageName && className != null
    }
}
