/*
 * Implements the referrer component by forwarding context, storage and stamp registry to the core
 * component in ComponentHolder, and by handing out lazily built instances from the provider
 * objects. Every method reads shared global state, so ComponentHolder.coreComponent must be set
 * before any call here, including the first referrer() call, which needs metrixStorage() to build
 * the store.
 */
package ir.dorravo.referrer.component

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturerProvider
import ir.dorravo.referrer.ReferrerProvider
import ir.dorravo.referrer.ReferrerStateController
import ir.dorravo.referrer.ReferrerStore
import ir.dorravo.referrer.ReferrerStoreProvider
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider
import ir.dorravo.referrer.stamp.StampRegistrar
import ir.dorravo.referrer.stamp.StampRegistrarProvider

internal class ReferrerComponentImpl : ReferrerComponent {

    override fun context(): Context {
        return ComponentHolder.coreComponent.context()
    }

    override fun metrixStorage(): MetrixStorage {
        return ComponentHolder.coreComponent.metrixStorage()
    }

    override fun stampRegistry(): StampRegistry {
        return ComponentHolder.coreComponent.stampRegistry()
    }

    /**
     * Delegates to the capturer provider, and callers see the result only as a
     * ReferrerStateController.
     */
    override fun referrerCapturer(): ReferrerStateController {
        return ReferrerCapturerProvider.get()
    }

    override fun referrer(): Referrer {
        // Built on first call only. An existing store in ReferrerStoreProvider is reused, so the
        // Referrer and the capturers share one instance.
        if (ReferrerProvider.instance == null) {
            // A store that is already set is kept, not replaced.
            if (ReferrerStoreProvider.instance == null)
                ReferrerStoreProvider.instance = ReferrerStore(metrixStorage())
            ReferrerProvider.instance = Referrer(ReferrerStoreProvider.instance!!)
        }
        return ReferrerProvider.instance!!
    }

    /**
     * Returns the single lifecycle held by ReferrerLifecycleProvider.
     */
    override fun referrerLifecycle(): ReferrerLifecycle {
        return ReferrerLifecycleProvider.get()
    }

    override fun stampRegistrar(): StampRegistrar {
        return StampRegistrarProvider.get()
    }
}
