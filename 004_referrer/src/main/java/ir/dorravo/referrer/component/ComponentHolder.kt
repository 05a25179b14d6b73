package ir.dorravo.referrer.component

import ir.dorravo.internal.di.MetrixInternalComponent

/**
 * Support for getting main component instance from other modules.
 */
internal object ComponentHolder {
    /**
     * Reading this before the parent module assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrixInternalComponent: MetrixInternalComponent
}
