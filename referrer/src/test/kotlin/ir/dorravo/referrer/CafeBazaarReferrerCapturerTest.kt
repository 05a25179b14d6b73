/*
 * Tests the Bazaar capturer against the Bazaar stub, covering the bound service, broadcasts when
 * no service is offered, a process death at each service call, a version that is too old, silence,
 * and a reply with no referrer. Most tests start checkReferrerState, wait for the lifecycle to
 * release CAFEBAZAAR, then read the store.
 */
package ir.dorravo.referrer

import com.farsitel.bazaar.Bazaar
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType.CAFEBAZAAR
import ir.dorravo.referrer.cafebazaar.communicators.broadcast.ClientReceiver
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class CafeBazaarReferrerCapturerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = newReferrerStore()
    private val lifecycle = ReferrerLifecycle()
    private val capturer = CafeBazaarReferrerCapturer(store, lifecycle, app)
    /**
     * Click 100_000 ms becomes referralTime and install begin 160_000 ms becomes installBeginTime,
     * both kept in milliseconds.
     */
    private val captured =
        ReferrerData(true, "CAFEBAZAAR", Time(160_000, MILLISECONDS), Time(100_000, MILLISECONDS), "utm_source=bazaar")

    /**
     * Bazaar.install clears the singleton's referrers, install times and diesDuringCall, so
     * earlier tests leave nothing behind.
     */
    private fun installBazaar(versionCode: Long = 1_700_300L, serviceOffered: Boolean, withReferrer: Boolean = true) {
        Bazaar.install(app, versionCode, serviceOffered)
        if (withReferrer) Bazaar.putReferrer(app.packageName, "utm_source=bazaar", 100_000, 160_000)
    }

    @Test
    fun capturesThroughTheServiceReportsTheInstallTimeAndUnbinds() {
        installBazaar(serviceOffered = true)

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(CAFEBAZAAR)

        assertEquals(captured, store.getReferrer(CAFEBAZAAR))
        // The install time reported back is the install begin, 160_000 ms. It is polled because it
        // can arrive after the answer.
        assertTrue(runMainLooperUntil { Bazaar.installTimes[app.packageName] == 160_000L })
        assertTrue(runMainLooperUntil { shadowOf(app).boundServiceConnections.isEmpty() })
        // The connection is unbound exactly once.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun aBazaarWhoseProcessDiesDuringTheReferrerCallIsUnavailableAndUnbound() {
        installBazaar(serviceOffered = true)
        // The stub throws DeadObjectException on call 1, the get, so no referrer comes back. The
        // capturer must still record the store as unavailable and unbind.
        Bazaar.diesDuringCall = 1

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(CAFEBAZAAR)

        assertEquals(ReferrerData(false, "CAFEBAZAAR"), store.getReferrer(CAFEBAZAAR))
        assertTrue(runMainLooperUntil { shadowOf(app).boundServiceConnections.isEmpty() })
    }

    @Test
    fun aBazaarWhoseProcessDiesDuringTheInstallTimeCallKeepsTheReferrerAndIsUnbound() {
        installBazaar(serviceOffered = true)
        // The death comes on call 2, after the referrer has arrived, and the stored referrer
        // survives it.
        Bazaar.diesDuringCall = 2

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(CAFEBAZAAR)

        assertEquals(captured, store.getReferrer(CAFEBAZAAR))
        assertTrue(runMainLooperUntil { shadowOf(app).boundServiceConnections.isEmpty() })
    }

    @Test
    fun capturesThroughBroadcastsWhenNoServiceBinds() {
        installBazaar(serviceOffered = false)

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(CAFEBAZAAR, timeoutMillis = 4_000)

        assertEquals(captured, store.getReferrer(CAFEBAZAAR))
        assertTrue(runMainLooperUntil { Bazaar.installTimes[app.packageName] == 160_000L })
        // Every listener the capturer added to ClientReceiver is removed again.
        assertTrue(ClientReceiver.listeners.isEmpty())
    }

    @Test
    fun aBazaarOlderThanTheReferrerApiIsUnavailableAtOnceAndIsNotAsked() {
        installBazaar(versionCode = 1_700_299L, serviceOffered = true)
        val observers = ClientReceiver.listeners.toList()

        // There is no wait before the asserts, so a version that is too old is decided within this
        // call.
        capturer.checkReferrerState()

        assertEquals(ReferrerData(false, "CAFEBAZAAR"), store.getReferrer(CAFEBAZAAR))
        assertTrue(shadowOf(app).boundServiceConnections.isEmpty())
        assertEquals(observers, ClientReceiver.listeners.toList())
    }

    @Test
    fun aSilentBazaarIsUnavailableAfterTheFiveSecondWait() {
        // Bazaar is not installed here, so nothing answers. The elapsed time shows that
        // unavailable is recorded only after at least 5 000 ms.
        val start = System.currentTimeMillis()

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(CAFEBAZAAR)

        assertTrue(System.currentTimeMillis() - start >= 5_000)
        assertEquals(ReferrerData(false, "CAFEBAZAAR"), store.getReferrer(CAFEBAZAAR))
    }

    @Test
    fun aReplyWithoutAReferrerIsUnavailable() {
        installBazaar(serviceOffered = false, withReferrer = false)

        capturer.checkReferrerState()
        // The broadcast reply has no "response" extra. Passing within 4 s shows this is treated as
        // unavailable at once, not waited out.
        lifecycle.awaitAnswer(CAFEBAZAAR, timeoutMillis = 4_000)

        assertEquals(ReferrerData(false, "CAFEBAZAAR"), store.getReferrer(CAFEBAZAAR))
    }
}
