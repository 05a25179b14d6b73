/*
 * Lazily builds one ReferrerLifecycle on the first get() call and returns that same instance
 * afterwards, so callers share its step state.
 */
package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object ReferrerLifecycle_Provider : Provider<ReferrerLifecycle> {
    private var instance: ReferrerLifecycle? = null
    override fun get(): ReferrerLifecycle {
        if (instance == null) {
            instance = ReferrerLifecycle()
        }
        return instance!!
    }
}
