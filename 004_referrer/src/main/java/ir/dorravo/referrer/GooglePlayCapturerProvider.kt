/*
 * Hands out one GooglePlayReferrerCapturer, built on the first get() and cached in instance.
 * Creation reuses the store and lifecycle held by ReferrerStoreProvider and
 * ReferrerLifecycleProvider, creating either one only when it is absent. It takes storage and
 * context from ComponentHolder.metrixInternalComponent.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

internal object GooglePlayCapturerProvider : Provider<GooglePlayReferrerCapturer> {
    var instance: GooglePlayReferrerCapturer? = null
    override fun get(): GooglePlayReferrerCapturer {
        if (instance == null) {
            if (ReferrerStoreProvider.instance == null) {
                ReferrerStoreProvider.instance =
                    ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
            }
            if (ReferrerLifecycleProvider.instance == null) {
                ReferrerLifecycleProvider.instance = ReferrerLifecycle()
            }
            instance = GooglePlayReferrerCapturer(
                ReferrerStoreProvider.instance!!,
                ReferrerLifecycleProvider.instance!!,
                ComponentHolder.metrixInternalComponent.context()
            )
        }
        // Non-null here because the branch above assigns instance whenever it was null.
        return instance!!
    }
}
