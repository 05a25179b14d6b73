/*
 * Wraps a StampRegistry in a public property and adds no behavior.
 */
package ir.dorravo.referrer.stamp

import ir.dorravo.internal.messaging.stamp.StampRegistry

internal class StampRegistrar(val stampRegistry: StampRegistry)
