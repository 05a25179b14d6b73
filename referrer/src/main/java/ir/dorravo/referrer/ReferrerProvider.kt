/*
 * Lazily creates one Referrer on the shared ReferrerStore, and builds that store from the core
 * component's storage if no provider has set it yet.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder

internal object ReferrerProvider : Provider<Referrer> {
    /**
     * Public and writable, so a value placed here before get() is returned as it is.
     */
    var instance: Referrer? = null
    override fun get(): Referrer {
        if (instance == null) {
            if (ReferrerStoreProvider.instance == null) {
                ReferrerStoreProvider.instance =
                    ReferrerStore(ComponentHolder.coreComponent.metrixStorage())
            }
            instance = Referrer(
                ReferrerStoreProvider.instance!!
            )
        }
        return instance!!
    }
}
