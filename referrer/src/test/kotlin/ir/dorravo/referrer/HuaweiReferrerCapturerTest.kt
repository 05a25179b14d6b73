/*
 * Tests the Huawei capturer against the AppGallery content provider stub. A store with no
 * provider, no row, or an unparsable time is recorded as unavailable.
 */
package ir.dorravo.referrer

import com.huawei.appmarket.AppGallery
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType.HUAWEI
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(RobolectricTestRunner::class)
class HuaweiReferrerCapturerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = newReferrerStore()
    private val lifecycle = ReferrerLifecycle()
    private val capturer = HuaweiReferrerCapturer(store, lifecycle, app)

    @Test
    fun capturesTheAppGalleryReferrerFromTheProvidersRow() {
        AppGallery.install(app)
        // The times arrive as text in seconds: click "100" becomes referralTime and install begin
        // "160" becomes installBeginTime.
        AppGallery.putReferrer(app.packageName, "utm_source=huawei", "100", "160")

        capturer.checkReferrerState()
        lifecycle.awaitAnswer(HUAWEI)

        assertEquals(
            ReferrerData(true, "HUAWEI", Time(160, SECONDS), Time(100, SECONDS), "utm_source=huawei"),
            store.getReferrer(HUAWEI)
        )
    }

    @Test
    fun withoutTheProviderTheStoreIsRecordedUnavailable() {
        capturer.checkReferrerState()
        lifecycle.awaitAnswer(HUAWEI)

        assertEquals(ReferrerData(false, "HUAWEI"), store.getReferrer(HUAWEI))
    }

    @Test
    fun noRowOrABadTimestampIsRecordedUnavailable() {
        AppGallery.install(app)
        // captureReferrerData is called directly and finishes before returning, so no lifecycle
        // wait is needed. The provider answers with an empty cursor here.
        capturer.captureReferrerData()
        assertEquals(ReferrerData(false, "HUAWEI"), store.getReferrer(HUAWEI))

        AppGallery.putReferrer(app.packageName, "utm_source=huawei", "100", "not a time")
        capturer.captureReferrerData()
        assertEquals(ReferrerData(false, "HUAWEI"), store.getReferrer(HUAWEI))
        assertTrue(store.referrerRetrieved(HUAWEI))
    }
}
