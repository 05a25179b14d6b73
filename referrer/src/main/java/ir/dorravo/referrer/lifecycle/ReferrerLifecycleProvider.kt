/*
 * Creates one ReferrerLifecycle on the first get() call and returns that same instance on every
 * later call.
 */
package ir.dorravo.referrer.lifecycle

import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.internal.utils.common.di.Provider

internal object ReferrerLifecycleProvider : Provider<ReferrerLifecycle> {

    private var lifecycle: ReferrerLifecycle? = null

    override fun get(): ReferrerLifecycle {
        if (lifecycle == null)
            lifecycle = ReferrerLifecycle()
        return lifecycle!!
    }
}
