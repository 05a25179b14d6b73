/*
 * Tests the Play capturer against the install referrer client stub, which answers OK,
 * SERVICE_UNAVAILABLE or FEATURE_NOT_SUPPORTED depending on PlayStore's state. openConnections
 * counts the clients that connected and were not ended.
 */
package ir.dorravo.referrer

import com.android.vending.PlayStore
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType.GOOGLE_PLAY
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class GooglePlayReferrerCapturerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = newReferrerStore()
    private val lifecycle = ReferrerLifecycle()
    private val capturer = GooglePlayReferrerCapturer(store, lifecycle, app)

    @Test
    fun capturesThePlayReferrerWithItsTimesInSeconds() {
        PlayStore.install(app)
        // Click 100 s becomes referralTime and install begin 160 s becomes installBeginTime, both
        // kept in seconds.
        PlayStore.putReferrer(app.packageName, "utm_source=play", 100, 160)

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(GOOGLE_PLAY)

        assertEquals(
            ReferrerData(true, "GOOGLE_PLAY", Time(160, SECONDS), Time(100, SECONDS), "utm_source=play"),
            store.getReferrer(GOOGLE_PLAY)
        )
        // A count of 0 means the capturer ended its connection.
        assertEquals(0, PlayStore.openConnections.get())
    }

    @Test
    fun withoutThePlayStoreRetriesTwiceThreeSecondsApartThenRecordsUnavailable() {
        val start = System.currentTimeMillis()
        capturer.checkReferrerState()
        lifecycle.awaitAnswer(GOOGLE_PLAY)

        // With no Play Store installed, every attempt gets SERVICE_UNAVAILABLE. At least 6 000 ms
        // passes before unavailable is recorded.
        assertTrue(System.currentTimeMillis() - start >= 6_000)
        assertEquals(ReferrerData(false, "GOOGLE_PLAY"), store.getReferrer(GOOGLE_PLAY))
    }

    @Test
    fun aPlayStoreThatComesUpDuringTheRetryWaitIsAskedOnTheRetry() {
        capturer.checkReferrerState()
        // This install comes after the first failed attempt but within the wait, so a later retry
        // finds the referrer.
        PlayStore.install(app)
        PlayStore.putReferrer(app.packageName, "utm_source=play", 100, 160)
        lifecycle.awaitAnswer(GOOGLE_PLAY)

        assertEquals("utm_source=play", store.getReferrer(GOOGLE_PLAY).referrer)
        assertEquals(0, PlayStore.openConnections.get())
    }

    @Test
    fun aPlayStoreWithoutTheApiIsRecordedUnavailableWithoutRetrying() {
        PlayStore.install(app, supportsReferrerApi = false)
        val start = System.currentTimeMillis()

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(GOOGLE_PLAY)

        // Under 3 000 ms shows that FEATURE_NOT_SUPPORTED ends the capture with no retry wait.
        assertTrue(System.currentTimeMillis() - start < 3_000)
        assertEquals(ReferrerData(false, "GOOGLE_PLAY"), store.getReferrer(GOOGLE_PLAY))
        assertEquals(0, PlayStore.openConnections.get())
    }
}
