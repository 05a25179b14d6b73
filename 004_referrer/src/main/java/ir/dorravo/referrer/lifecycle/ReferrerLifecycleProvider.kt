package ir.dorravo.referrer.lifecycle

import ir.dorravo.internal.utils.common.di.Provider
import ir.dorravo.referrer.internal.ReferrerLifecycle

internal object ReferrerLifecycleProvider : Provider<ReferrerLifecycle> {
    /**
     * Assigning this before the first get() makes get() return that instance instead of creating
     * one.
     */
    var instance: ReferrerLifecycle? = null

    override fun get(): ReferrerLifecycle {
        // The lifecycle instance is created once and then reused
        if (instance == null) {
            instance = ReferrerLifecycle()
        }
        return instance!!
    }
}
