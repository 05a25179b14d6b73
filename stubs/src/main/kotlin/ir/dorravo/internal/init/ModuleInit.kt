// Stand-ins for the SDK core's module start: the initializer that the core calls on each
// plug-in, the type of a module's component, and the error for a missing component.
package ir.dorravo.internal.init

import android.content.Context

abstract class MetrixComponentInitializer {
    abstract fun preInitialize(context: Context)
    abstract fun postInitialize(context: Context)
}

interface MetrixModuleComponent

class ComponentNotAvailableException(componentName: String) :
    Exception("Component $componentName is not available")
