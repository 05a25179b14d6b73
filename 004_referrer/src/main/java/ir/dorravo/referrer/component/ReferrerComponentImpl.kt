/*
 * Implements the referrer module's component by handing out parent-module services from
 * ComponentHolder and objects from this module's own providers, looking each one up on every call
 * instead of storing it.
 */
package ir.dorravo.referrer.component

import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturersProvider
import ir.dorravo.referrer.ReferrerProvider
import ir.dorravo.referrer.di.ReferrerComponent
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.lifecycle.ReferrerLifecycleProvider

internal class ReferrerComponentImpl : ReferrerComponent {
    /**
     * These are lateinit components come from the MetrixInternalComponent from parent module
     */
    override fun context() = ComponentHolder.metrixInternalComponent.context()

    override fun referrerCapturer() = ReferrerCapturersProvider.get()

    override fun referrer(): Referrer =
        ReferrerProvider.get()

    override fun referrerLifecycle(): ReferrerLifecycle =
        ReferrerLifecycleProvider.get()

    /**
     * Like context, this reads the lateinit holder, so it throws
     * UninitializedPropertyAccessException until ComponentHolder.metrixInternalComponent is
     * assigned.
     */
    override fun metrixStorage() = ComponentHolder.metrixInternalComponent.metrixStorage()
}
