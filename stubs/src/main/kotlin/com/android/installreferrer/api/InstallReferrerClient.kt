// Stand-in for Google Play's install referrer library (no registry here serves it): the client
// answers from the Play Store's state on the device, which com.android.vending.PlayStore holds.
// Like the library's client, one that has been ended can't be started again.
package com.android.installreferrer.api

import android.content.Context
import android.os.RemoteException
import com.android.vending.PlayStore

class InstallReferrerClient private constructor(private val context: Context) {
    private var connected = false
    private var closed = false

    fun startConnection(listener: InstallReferrerStateListener) {
        val response = when {
            closed -> InstallReferrerResponse.DEVELOPER_ERROR
            !PlayStore.isInstalled(context) -> InstallReferrerResponse.SERVICE_UNAVAILABLE
            !PlayStore.referrerApiSupported -> InstallReferrerResponse.FEATURE_NOT_SUPPORTED
            else -> InstallReferrerResponse.OK
        }
        if (response == InstallReferrerResponse.OK) {
            connected = true
            PlayStore.openConnections.incrementAndGet()
        }
        listener.onInstallReferrerSetupFinished(response)
    }

    fun endConnection() {
        closed = true
        if (connected) {
            connected = false
            PlayStore.openConnections.decrementAndGet()
        }
    }

    val installReferrer: ReferrerDetails
        get() {
            check(connected) { "Service not connected. Please start a connection before using the service." }
            return PlayStore.referrerOf(context.packageName)
                ?: throw RemoteException("The Play Store holds no install referrer for ${context.packageName}")
        }

    class Builder(private val context: Context) {
        fun build() = InstallReferrerClient(context)
    }

    object InstallReferrerResponse {
        const val OK = 0
        const val SERVICE_UNAVAILABLE = 1
        const val FEATURE_NOT_SUPPORTED = 2
        const val DEVELOPER_ERROR = 3
    }

    companion object {
        fun newBuilder(context: Context) = Builder(context)
    }
}
