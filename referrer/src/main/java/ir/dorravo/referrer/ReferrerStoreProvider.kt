/*
 * Lazily creates and caches one ReferrerStore from the core component's storage; the other
 * providers read and fill this same public field.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.component.ComponentHolder

internal object ReferrerStoreProvider : Provider<ReferrerStore> {
    var instance: ReferrerStore? = null
    override fun get(): ReferrerStore {
        if (instance == null) {
            instance = ReferrerStore(ComponentHolder.coreComponent.metrixStorage())
        }
        return instance!!
    }
}
