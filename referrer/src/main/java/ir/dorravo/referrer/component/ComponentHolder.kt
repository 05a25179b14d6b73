/*
 * Holds the shared core component; reading it before assignment throws
 * UninitializedPropertyAccessException.
 */
package ir.dorravo.referrer.component

import ir.dorravo.di.CoreComponent

internal object ComponentHolder {
    lateinit var coreComponent: CoreComponent
}
