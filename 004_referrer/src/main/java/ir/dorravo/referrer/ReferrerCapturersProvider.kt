/*
 * Lazily builds one ReferrerCapturers that holds the Google Play, Huawei and CafeBazaar capturers,
 * and creates each capturer only if its provider holds none yet. All three capturers built here
 * get the same ReferrerStore and ReferrerLifecycle. These come from the public instance fields of
 * their providers, and are created there on first need, so other users of those providers share
 * them. Storage and context are read from ComponentHolder.metrixInternalComponent, which has to be
 * available before the first call to get().
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

internal object ReferrerCapturersProvider : Provider<ReferrerCapturers> {
    /**
     * Cached result: once it is set, later get() calls return it without consulting any capturer
     * provider again.
     */
    private var instance: ReferrerCapturers? = null
    override fun get(): ReferrerCapturers {
        if (instance == null) {
            // A capturer that is already present in its provider is reused as it is, and is not
            // rebuilt on top of a different store or lifecycle.
            if (GooglePlayCapturerProvider.instance == null) {
                // The store and lifecycle are created only when no earlier branch or other
                // provider has created them, so at most one of each is made.
                if (ReferrerStoreProvider.instance == null) {
                    ReferrerStoreProvider.instance =
                        ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
                }
                if (ReferrerLifecycleProvider.instance == null) {
                    ReferrerLifecycleProvider.instance = ReferrerLifecycle()
                }
                GooglePlayCapturerProvider.instance = GooglePlayReferrerCapturer(
                    ReferrerStoreProvider.instance!!,
                    ReferrerLifecycleProvider.instance!!,
                    ComponentHolder.metrixInternalComponent.context()
                )
            }
            if (HuaweiCapturerProvider.instance == null) {
                if (ReferrerStoreProvider.instance == null) {
                    ReferrerStoreProvider.instance =
                        ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
                }
                if (ReferrerLifecycleProvider.instance == null) {
                    ReferrerLifecycleProvider.instance = ReferrerLifecycle()
                }
                HuaweiCapturerProvider.instance = HuaweiReferrerCapturer(
                    ReferrerStoreProvider.instance!!,
                    ReferrerLifecycleProvider.instance!!,
                    ComponentHolder.metrixInternalComponent.context()
                )
            }
            if (CafeBazaarCapturerProvider.instance == null) {
                if (ReferrerStoreProvider.instance == null) {
                    ReferrerStoreProvider.instance =
                        ReferrerStore(ComponentHolder.metrixInternalComponent.metrixStorage())
                }
                if (ReferrerLifecycleProvider.instance == null) {
                    ReferrerLifecycleProvider.instance = ReferrerLifecycle()
                }
                CafeBazaarCapturerProvider.instance = CafeBazaarReferrerCapturer(
                    ReferrerStoreProvider.instance!!,
                    ReferrerLifecycleProvider.instance!!,
                    ComponentHolder.metrixInternalComponent.context()
                )
            }
            // Each of the three capturer provider fields has just been checked or assigned above,
            // so none of these assertions meets a null on this path.
            instance = ReferrerCapturers(
                GooglePlayCapturerProvider.instance!!,
                HuaweiCapturerProvider.instance!!,
                CafeBazaarCapturerProvider.instance!!
            )
        }
        return instance!!
    }
}
