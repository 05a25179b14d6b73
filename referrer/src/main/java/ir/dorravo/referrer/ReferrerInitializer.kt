/*
 * Wires the referrer module into the host library in two phases. preInitialize requires the core
 * component and stores it in ComponentHolder. It then registers a new ReferrerComponent under the
 * name Referrer and adds ReferrerStamp to that component's stamp registry. postInitialize then
 * asks the component's capturer to check referrer state.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.referrer.component.ReferrerComponentImpl
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.referrer.stamp.data.ReferrerStamp

class ReferrerInitializer : MetrixComponentInitializer() {
    private lateinit var referrerComponent: ReferrerComponent
    override fun preInitialize(context: Context) {
        val coreComponent = MetrixInternals.getComponent(CoreComponent::class.java)
        if (coreComponent != null) {
            ComponentHolder.coreComponent = coreComponent
            referrerComponent = ReferrerComponentImpl()
            MetrixInternals.registerComponent(
                "Referrer",
                ReferrerComponent::class.java,
                referrerComponent
            )
            referrerComponent.stampRegistrar().stampRegistry.register(ReferrerStamp)
        } else {
            throw ComponentNotAvailableException("Internal")
        }
    }

    override fun postInitialize(context: Context) {
        // Relies on referrerComponent being set in preInitialize; if that phase threw, this
        // lateinit read fails.
        referrerComponent.referrerCapturer().checkReferrerState()
    }
}
