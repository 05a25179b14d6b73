/*
 * Keeps a single HuaweiReferrerCapturer: the first get() constructs it, and every later call
 * returns the cached instance. Construction first supplies the shared ReferrerStoreProvider and
 * ReferrerLifecycleProvider instances when either is still null. This way all capturers write to
 * the same store and notify the same lifecycle.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

internal object HuaweiCapturerProvider : Provider<HuaweiReferrerCapturer> {
    var instance: HuaweiReferrerCapturer? = null
    override fun get(): HuaweiReferrerCapturer {
        if (instance == null) {
            if (ReferrerStoreProvider.instance == null) {
                ReferrerStoreProvider.instance =
                    ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
            }
            if (ReferrerLifecycleProvider.instance == null) {
                ReferrerLifecycleProvider.instance = ReferrerLifecycle()
            }
            instance = HuaweiReferrerCapturer(
                ReferrerStoreProvider.instance!!,
                ReferrerLifecycleProvider.instance!!,
                ComponentHolder.metrixInternalComponent.context()
            )
        }
        return instance!!
    }
}
