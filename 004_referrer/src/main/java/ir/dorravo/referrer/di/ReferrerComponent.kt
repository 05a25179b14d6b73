/*
 * Lists what the referrer module component supplies: the Android context, the capturer bundle, the
 * referrer, its lifecycle and the storage.
 */
package ir.dorravo.referrer.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.referrer.Referrer
import ir.dorravo.referrer.ReferrerCapturers
import ir.dorravo.referrer.internal.ReferrerLifecycle

internal interface ReferrerComponent : MetrixModuleComponent {
    fun context(): Context
    fun referrerCapturer(): ReferrerCapturers
    fun referrer(): Referrer
    fun referrerLifecycle(): ReferrerLifecycle
    fun metrixStorage(): MetrixStorage
}
