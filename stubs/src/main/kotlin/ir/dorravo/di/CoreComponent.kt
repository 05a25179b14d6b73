// Stand-in for the SDK core's component (the host of this plug-in): the members that the
// referrer module calls, over what the host hands in.
package ir.dorravo.di

import android.content.Context
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.init.MetrixModuleComponent
import ir.dorravo.internal.messaging.stamp.StampRegistry

class CoreComponent(
    private val context: Context,
    private val metrixStorage: MetrixStorage,
    private val stampRegistry: StampRegistry
) : MetrixModuleComponent {
    fun context(): Context = context
    fun metrixStorage(): MetrixStorage = metrixStorage
    fun stampRegistry(): StampRegistry = stampRegistry
}
