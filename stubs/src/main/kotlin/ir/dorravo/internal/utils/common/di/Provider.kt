// Stand-in for the SDK core's provider type, which modules use to hand on shared instances.
package ir.dorravo.internal.utils.common.di

interface Provider<T> {
    fun get(): T
}
