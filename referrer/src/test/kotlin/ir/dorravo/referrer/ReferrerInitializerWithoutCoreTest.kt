/*
 * Without a registered CoreComponent, preInitialize throws ComponentNotAvailableException, and
 * ReferrerComponent stays unregistered, so getComponent gives null.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.init.ComponentNotAvailableException
import ir.dorravo.referrer.di.ReferrerComponent
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ReferrerInitializerWithoutCoreTest {

    @Test
    fun startWithoutTheCoreComponentFailsAndRegistersNothing() {
        assertThrows(ComponentNotAvailableException::class.java) {
            ReferrerInitializer().preInitialize(RuntimeEnvironment.getApplication())
        }
        assertNull(MetrixInternals.getComponent(ReferrerComponent::class.java))
    }
}
