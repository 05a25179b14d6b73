/*
 * Sets up the referrer module in two phases. preInitialize builds a ReferrerComponent from the
 * internal component and registers it under "Referrer". postInitialize then uses that component to
 * either signal already retrieved data or start capturing. postInitialize relies on preInitialize
 * having run first, because it reads the lateinit field.
 */
package ir.dorravo.referrer

import android.content.Context
import dagger.internal.Preconditions
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.dagger.MetrixInternalComponent
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.internal.init.MetrixComponentInitializer
import ir.dorravo.referrer.dagger.ReferrerComponent
import ir.dorravo.referrer.di.ReferrerComponentBuilder

internal class ReferrerInitializer : MetrixComponentInitializer() {

    /**
     * Assigned in preInitialize; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var referrerComponent: ReferrerComponent

    override fun preInitialize(context: Context) {
        // Throws ComponentNotAvailableException when no internal component has been registered.
        val internalComponent = MetrixInternals.getComponent(
                MetrixInternalComponent::class.java
        ) ?: throw ComponentNotAvailableException("Internal")
        Preconditions.checkBuilderRequirement(
                Preconditions.checkNotNull(internalComponent),
                MetrixInternalComponent::class.java
        )
        referrerComponent = ReferrerComponentBuilder(internalComponent)
        MetrixInternals.registerComponent("Referrer", ReferrerComponent::class.java, referrerComponent)
    }

    override fun postInitialize(context: Context) {
        with(referrerComponent.referrerCapture()) {
            if (referrerStore.retrieved) {
                // No need to start capturing referrer data if it's already retrieved
                referrerLifecycle.referrerDataRetrieved()
            } else {
                // Runs only when the store does not report retrieved data.
                startCapture()
            }
        }
    }
}
