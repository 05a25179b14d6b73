/*
 * get creates one ReferrerStateController on the first call and returns the cached one afterwards.
 * That first call reads ComponentHolder.coreComponent for the context, so the core component must
 * be in place before it.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

/**
 * Builds the capturers of all three stores once, over the store that Referrer reads and the
 * shared lifecycle.
 */
internal object ReferrerCapturerProvider : Provider<ReferrerStateController> {
    /**
     * Null until the first get, then kept for every later call.
     */
    private var instance: ReferrerStateController? = null
    override fun get(): ReferrerStateController {
        if (instance == null) {
            val referrerStore = ReferrerStoreProvider.get()
            val referrerLifecycle = ReferrerLifecycleProvider.get()
            val context = ComponentHolder.coreComponent.context()
            instance = ReferrerStateController(
                GooglePlayReferrerCapturer(referrerStore, referrerLifecycle, context),
                HuaweiReferrerCapturer(referrerStore, referrerLifecycle, context),
                CafeBazaarReferrerCapturer(referrerStore, referrerLifecycle, context)
            )
        }
        return instance!!
    }
}
