package ir.dorravo.referrer.component

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturer
import ir.dorravo.referrer.ReferrerCapturerProvider
import ir.dorravo.referrer.ReferrerHolder
import ir.dorravo.referrer.ReferrerRepository
import ir.dorravo.referrer.ReferrerRepositoryHolder
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider
import ir.dorravo.referrer.stamp.StampRegistrar
import ir.dorravo.referrer.stamp.StampRegistrarProvider

/**
 * Forwards core services from ComponentHolder.coreComponent and caches referrer-side objects in
 * holders or providers, so repeated calls return the same instances.
 */
internal class ReferrerComponentImpl : ReferrerComponent {

    override fun context(): Context {
        // These delegations require ComponentHolder.coreComponent to be assigned already.
        return ComponentHolder.coreComponent.context()
    }

    override fun metrixStorage(): MetrixStorage {
        return ComponentHolder.coreComponent.metrixStorage()
    }

    override fun stampRegistry(): StampRegistry {
        return ComponentHolder.coreComponent.stampRegistry()
    }

    override fun referrerCapturer(): ReferrerCapturer {
        return ReferrerCapturerProvider.get()
    }

    override fun referrer(): Referrer {
        // Built on first call only. An existing repository in ReferrerRepositoryHolder is reused,
        // so the Referrer and any other repository user share one instance.
        if (ReferrerHolder.instance == null) {
            if (ReferrerRepositoryHolder.instance == null)
                ReferrerRepositoryHolder.instance = ReferrerRepository(metrixStorage())
            ReferrerHolder.instance = Referrer(ReferrerRepositoryHolder.instance!!)
        }
        return ReferrerHolder.instance!!
    }

    override fun referrerLifecycle(): ReferrerLifecycle {
        return ReferrerLifecycleProvider.get()
    }

    override fun stampRegistrar(): StampRegistrar {
        return StampRegistrarProvider.get()
    }

    companion object
}
