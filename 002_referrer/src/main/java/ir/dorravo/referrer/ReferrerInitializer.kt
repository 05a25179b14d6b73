/*
 * Registers the referrer component with the shared internals in preInitialize and starts capture
 * in postInitialize. That order is required, because postInitialize reads the lateinit
 * referrerComponent.
 */
package ir.dorravo.referrer

import android.content.Context
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.dagger.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.referrer.component.ReferrerComponentImpl
import ir.dorravo.referrer.dagger.ReferrerComponent

internal class ReferrerInitializer : MetrixComponentInitializer() {

    lateinit var referrerComponent: ReferrerComponent

    override fun preInitialize(context: Context) {
        // Throws ComponentNotAvailableException when the internal component isn't registered,
        // stopping referrer setup.
        referrerComponent = ReferrerComponentImpl(
            MetrixInternals.getComponent(MetrixInternalComponent::class.java)
                ?: throw ComponentNotAvailableException("Internal")
        )
        MetrixInternals.registerComponent("Referrer", ReferrerComponent::class.java, referrerComponent)
    }

    override fun postInitialize(context: Context) {
        with(referrerComponent.referrerCapture()) {
            // If referrer has already been captured, tell referrerLifecycle
            if (referrerStore.referrerRetrieved) {
                // This also covers data saved as unavailable, since that path sets
                // referrerRetrieved too.
                referrerLifecycle.referrerDataRetrieved()
            } else {
                requestReferrer()
            }
        }
    }
}
