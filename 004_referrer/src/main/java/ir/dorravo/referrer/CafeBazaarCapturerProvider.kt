/*
 * Lazily builds a single CafeBazaarReferrerCapturer and returns that same one on every later
 * get(). Before building it, this fills in the shared ReferrerStoreProvider and
 * ReferrerLifecycleProvider instances if they are still null. As a result, this capturer and any
 * built by the sibling providers share one store and one lifecycle.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

internal object CafeBazaarCapturerProvider : Provider<CafeBazaarReferrerCapturer> {
    var instance: CafeBazaarReferrerCapturer? = null
    override fun get(): CafeBazaarReferrerCapturer {
        if (instance == null) {
            if (ReferrerStoreProvider.instance == null) {
                ReferrerStoreProvider.instance =
                    ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
            }
            if (ReferrerLifecycleProvider.instance == null) {
                ReferrerLifecycleProvider.instance = ReferrerLifecycle()
            }
            instance = CafeBazaarReferrerCapturer(
                ReferrerStoreProvider.instance!!,
                ReferrerLifecycleProvider.instance!!,
                ComponentHolder.metrixInternalComponent.context()
            )
        }
        return instance!!
    }
}
