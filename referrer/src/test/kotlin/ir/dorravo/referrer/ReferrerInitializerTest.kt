/*
 * Tests the whole start path: core registration, both initializer phases, a wait for all stores,
 * then the data and stamps. Play and Bazaar are installed but AppGallery is not.
 */
package ir.dorravo.referrer

import com.android.vending.PlayStore
import com.farsitel.bazaar.Bazaar
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.di.ReferrerComponent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ReferrerInitializerTest {

    @Test
    fun startRegistersTheComponentChecksEveryStoreAndStampsTheirData() {
        val app = RuntimeEnvironment.getApplication()
        val stampRegistry = StampRegistry()
        MetrixInternals.registerComponent(
            "Internal", CoreComponent::class.java, CoreComponent(app, MetrixStorage(app), stampRegistry)
        )
        PlayStore.install(app)
        PlayStore.putReferrer(app.packageName, "utm_source=play", 100, 160)
        Bazaar.install(app, 1_700_300L, serviceOffered = true)
        Bazaar.putReferrer(app.packageName, "utm_source=bazaar", 100_000, 160_000)

        val initializer = ReferrerInitializer()
        initializer.preInitialize(app)
        initializer.postInitialize(app)

        val component = MetrixInternals.getComponent(ReferrerComponent::class.java)!!
        component.referrerLifecycle().awaitAnswer(null)
        // referrer() gives the same instance on each call.
        assertSame(component.referrer(), component.referrer())
        val play = ReferrerData(true, "GOOGLE_PLAY", Time(160, SECONDS), Time(100, SECONDS), "utm_source=play")
        // AppGallery is not installed, so Huawei is recorded as unavailable.
        val huawei = ReferrerData(false, "HUAWEI")
        val bazaar = ReferrerData(true, "CAFEBAZAAR", Time(160_000, MILLISECONDS), Time(100_000, MILLISECONDS), "utm_source=bazaar")
        // The list follows the store order: Play, Huawei, Bazaar.
        assertEquals(listOf(play, huawei, bazaar), component.referrer().getAllReferrerData())

        // The "referrers" stamp is a list with one map per store, in the same order. Its "ibt"
        // entry carries installBeginTime (Time(160, SECONDS) here). An unavailable store has nulls
        // in all three data keys.
        val stamp = stampRegistry.collectStampData()["referrers"] as List<*>
        assertEquals(
            mapOf("available" to true, "store" to "GOOGLE_PLAY", "ibt" to Time(160, SECONDS),
                "referralTime" to Time(100, SECONDS), "referrer" to "utm_source=play"),
            stamp[0]
        )
        assertEquals(
            mapOf("available" to false, "store" to "HUAWEI", "ibt" to null, "referralTime" to null, "referrer" to null),
            stamp[1]
        )
        // Only the first two maps are checked field by field; here only the count is checked.
        assertEquals(3, stamp.size)
    }
}
