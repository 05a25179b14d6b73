package ir.dorravo.referrer

import android.os.Looper
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.referrer.internal.ReferrerLifecycle
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the device's main looper, which delivers broadcasts and service connections, until the condition holds. */
fun runMainLooperUntil(timeoutMillis: Long = 20_000, condition: () -> Boolean): Boolean {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    return condition()
}

/** Waits until the lifecycle releases a waiter of the store (all stores for null). */
internal fun ReferrerLifecycle.awaitAnswer(store: DeviceStoreSourceType?, timeoutMillis: Long = 20_000) {
    var answered = false
    waitForReferrerData(store) { answered = true }
    assertTrue("no answer from $store", runMainLooperUntil(timeoutMillis) { answered })
}

internal fun newReferrerStore() = ReferrerStore(MetrixStorage(RuntimeEnvironment.getApplication()))
