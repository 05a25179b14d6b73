/*
 * Declares the referrer module's component as a MetrixModuleComponent, with accessor methods
 * through which code reaches the context, storage, stamp registry, referrer state controller,
 * referrer, lifecycle tracker and stamp registrar.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerStateController
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.stamp.StampRegistrar

internal interface ReferrerComponent : MetrixModuleComponent {

    // Explicit exposed dependencies
    fun context(): Context
    fun metrixStorage(): MetrixStorage
    fun stampRegistry(): StampRegistry
    fun referrerCapturer(): ReferrerStateController
    fun referrer(): Referrer
    fun referrerLifecycle(): ReferrerLifecycle
    fun stampRegistrar(): StampRegistrar
}
