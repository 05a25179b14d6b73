/*
 * Tests when ReferrerLifecycle releases waiters, how Referrer reads the store, and a relaunch over
 * storage that already holds every store's data. The relaunch case shows that stored answers are
 * reused without asking any store again.
 */
package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType.CAFEBAZAAR
import ir.dorravo.referrer.DeviceStoreSourceType.GOOGLE_PLAY
import ir.dorravo.referrer.DeviceStoreSourceType.HUAWEI
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class ReferrerLifecycleTest {
    /**
     * Records waiter releases in order, so each assert checks both which waiters ran and when.
     */
    private val released = mutableListOf<String>()

    @Test
    fun aStoresWaiterIsReleasedByThatStoreAloneAndTheAllStoresWaiterAfterTheLast() {
        val lifecycle = ReferrerLifecycle()
        lifecycle.waitForReferrerData(HUAWEI) { released += "HUAWEI" }
        // With no store given, this waiter waits for all three stores.
        lifecycle.waitForReferrerData { released += "all" }

        // Play's report releases neither waiter, since neither one waits on Play alone.
        lifecycle.referrerDataRetrieved(GOOGLE_PLAY)
        assertEquals(emptyList<String>(), released)
        lifecycle.referrerDataRetrieved(HUAWEI)
        assertEquals(listOf("HUAWEI"), released)
        lifecycle.referrerDataRetrieved(CAFEBAZAAR)
        assertEquals(listOf("HUAWEI", "all"), released)

        // Play has already reported, so this waiter runs inside the call.
        lifecycle.waitForReferrerData(GOOGLE_PLAY) { released += "GOOGLE_PLAY at once" }
        assertEquals(listOf("HUAWEI", "all", "GOOGLE_PLAY at once"), released)
    }

    @Test
    fun referrerReadsEachStoreAndAllStoresInStoreOrder() {
        val store = newReferrerStore()
        val referrer = Referrer(store)
        val play = ReferrerData(true, "GOOGLE_PLAY", Time(160, SECONDS), Time(100, SECONDS), "utm_source=play")
        store.updateReferrerData(GOOGLE_PLAY, play)
        store.updateReferrerData(CAFEBAZAAR, ReferrerData(false, "CAFEBAZAAR"))

        // With no store given, this returns the Google Play entry.
        assertEquals(play, referrer.getReferrerData())
        // A store never updated reads as an empty ReferrerData.
        assertEquals(ReferrerData(), referrer.getReferrerData(HUAWEI))
        // Stores are listed in enum order, and a store with nothing saved appears as an empty
        // entry.
        assertEquals(listOf(play, ReferrerData(), ReferrerData(false, "CAFEBAZAAR")), referrer.getAllReferrerData())
    }

    @Test
    fun aLaterLaunchAsksNoStoreAgainAndReleasesTheWaiters() {
        val app = RuntimeEnvironment.getApplication()
        val earlier = newReferrerStore()
        val play = ReferrerData(true, "GOOGLE_PLAY", Time(160, SECONDS), Time(100, SECONDS), "utm_source=play")
        earlier.updateReferrerData(GOOGLE_PLAY, play)
        earlier.updateReferrerData(HUAWEI, ReferrerData(true, "HUAWEI", Time(1, SECONDS), Time(0, SECONDS), "h"))
        earlier.updateReferrerData(CAFEBAZAAR, ReferrerData(false, "CAFEBAZAAR"))

        // A new launch: new objects over the persisted storage, and no store app on the device.
        val store = newReferrerStore()
        val lifecycle = ReferrerLifecycle()
        // The waiter is registered before checkReferrerState runs.
        lifecycle.waitForReferrerData { released += "all" }
        ReferrerStateController(
            GooglePlayReferrerCapturer(store, lifecycle, app),
            HuaweiReferrerCapturer(store, lifecycle, app),
            CafeBazaarReferrerCapturer(store, lifecycle, app)
        ).checkReferrerState()

        // It is released within checkReferrerState, with no looper run. This happens although no
        // store app is installed, and even the Bazaar entry, saved as unavailable, is not asked
        // again.
        assertEquals(listOf("all"), released)
        // Stored data is unchanged: the missing Play Store does not overwrite Play's saved
        // referrer.
        assertEquals(earlier.getReferrers(), store.getReferrers())
        assertEquals(play, store.getReferrer(GOOGLE_PLAY))
    }
}
