// Stand-in for the Cafe Bazaar app on the (Robolectric) device: its referrer service (binder
// codes 1, get, and 2, install time) and its referrer broadcasts (get and consume), answering
// from the referrers it holds and recording the install times that apps report. Its process can
// be made to die during one of the two service calls.
package com.farsitel.bazaar

import android.app.Application
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ServiceInfo
import android.os.Binder
import android.os.Bundle
import android.os.DeadObjectException
import android.os.Parcel
import device.ShadowPackageBroadcasts
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap

object Bazaar {
    const val PACKAGE = "com.farsitel.bazaar"
    private const val DESCRIPTOR = "com.farsitel.bazaar.referrerprovider.ReferrerProviderService"
    private const val GET = "com.farsitel.bazaar.referrer.get"
    private const val CONSUME = "com.farsitel.bazaar.referrer.consume"
    val SERVICE = ComponentName(PACKAGE, "com.farsitel.bazaar.referrerprovider.ReferrerProviderServiceImpl")

    private val referrers = ConcurrentHashMap<String, Bundle>()

    /** The install begin time (ms) that each app reported back, through either channel. */
    val installTimes = ConcurrentHashMap<String, Long>()

    /** The service call (1, get, or 2, install time) during which Bazaar's process dies; 0 for none. */
    @Volatile
    var diesDuringCall = 0

    fun install(application: Application, versionCode: Long, serviceOffered: Boolean) {
        referrers.clear()
        installTimes.clear()
        diesDuringCall = 0
        val appInfo = ApplicationInfo().apply { packageName = PACKAGE }
        shadowOf(application.packageManager).installPackage(PackageInfo().apply {
            packageName = PACKAGE
            longVersionCode = versionCode
            applicationInfo = appInfo
            if (serviceOffered) services = arrayOf(ServiceInfo().apply {
                packageName = PACKAGE
                name = SERVICE.className
                applicationInfo = appInfo
            })
        })
        if (serviceOffered) shadowOf(application).setComponentNameAndServiceForBindService(SERVICE, ReferrerService())
        ShadowPackageBroadcasts.receivers[PACKAGE] = ReferrerReceiver()
    }

    fun putReferrer(packageName: String, referrer: String, clickMillis: Long, installBeginMillis: Long) {
        referrers[packageName] = Bundle().apply {
            putString("install_referrer", referrer)
            putLong("referrer_click_timestamp_milliseconds", clickMillis)
            putLong("install_begin_timestamp_milliseconds", installBeginMillis)
        }
    }

    private class ReferrerService : Binder() {
        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            if (code != 1 && code != 2 || reply == null) return super.onTransact(code, data, reply, flags)
            if (code == diesDuringCall) throw DeadObjectException()
            data.enforceInterface(DESCRIPTOR)
            val packageName = data.readString().orEmpty()
            if (code == 2) installTimes[packageName] = data.readLong()
            reply.writeNoException()
            if (code == 1) {
                val referrer = referrers[packageName]
                reply.writeInt(if (referrer == null) 0 else 1)
                referrer?.writeToParcel(reply, 0)
            }
            return true
        }
    }

    private class ReferrerReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val packageName = intent.getStringExtra("packageName") ?: return
            when (intent.action) {
                GET -> context.sendBroadcast(Intent(GET).setPackage(packageName).apply {
                    referrers[packageName]?.let { putExtra("response", it) }
                })
                CONSUME -> installTimes[packageName] = intent.getLongExtra("installTime", 0L)
            }
        }
    }
}
