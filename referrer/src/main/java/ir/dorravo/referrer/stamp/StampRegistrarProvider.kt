/*
 * Builds one StampRegistrar from the core component's stamp registry on the first get() and
 * returns it on every later call. ComponentHolder.coreComponent must be set before that first
 * call.
 */
package ir.dorravo.referrer.stamp

import ir.dorravo.referrer.component.ComponentHolder
import ir.dorravo.internal.utils.common.di.Provider

internal object StampRegistrarProvider : Provider<StampRegistrar> {
    private var registrar: StampRegistrar? = null

    override fun get(): StampRegistrar {
        if (registrar == null) registrar =
            StampRegistrar(ComponentHolder.coreComponent.stampRegistry())
        return registrar!!
    }

}
