// Stand-in for the Play Store app on the (Robolectric) device: whether it is installed, whether it
// offers the install referrer API, the referrer it holds for each installed app, and the
// referrer connections that clients have open.
package com.android.vending

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.android.installreferrer.api.ReferrerDetails
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object PlayStore {
    const val PACKAGE = "com.android.vending"
    private val referrers = ConcurrentHashMap<String, ReferrerDetails>()
    val openConnections = AtomicInteger()

    @Volatile
    var referrerApiSupported = true
        private set

    fun install(context: Context, supportsReferrerApi: Boolean = true) {
        referrers.clear()
        referrerApiSupported = supportsReferrerApi
        shadowOf(context.packageManager).installPackage(PackageInfo().apply { packageName = PACKAGE })
    }

    fun putReferrer(packageName: String, referrer: String, clickSeconds: Long, installBeginSeconds: Long) {
        referrers[packageName] = ReferrerDetails(referrer, clickSeconds, installBeginSeconds)
    }

    fun isInstalled(context: Context) = try {
        context.packageManager.getPackageInfo(PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun referrerOf(packageName: String): ReferrerDetails? = referrers[packageName]
}
