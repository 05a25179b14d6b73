/*
 * Runs as a plain program. main hands ReferrerExample to JUnitCore, and its one test does the rest
 * in order. It registers the core component, installs each store whose property is set, and runs
 * the referrer module's two start phases. It then drives the main looper until the lifecycle
 * reports that every store has answered, and prints what was captured. The order matters because
 * the module can only start once the core component is registered, and results are read only after
 * the wait ends.
 */
package ir.dorravo.referrer.example

import android.os.Looper
import com.android.vending.PlayStore
import com.farsitel.bazaar.Bazaar
import com.huawei.appmarket.AppGallery
import ir.dorravo.di.CoreComponent
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.MetrixStorage
import ir.dorravo.internal.messaging.stamp.StampRegistry
import ir.dorravo.referrer.DeviceStoreSourceType
import ir.dorravo.referrer.ReferrerInitializer
import ir.dorravo.referrer.di.ReferrerComponent
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.system.exitProcess

/**
 * The host's part, on a Robolectric device: the SDK core starts this module with the referrers
 * given as -Dplay.referrer, -Dhuawei.referrer and -Dbazaar.referrer (a store given none holds
 * none), Bazaar's service offered unless -Dbazaar.service=false, and prints what it captured.
 */
@RunWith(RobolectricTestRunner::class)
class ReferrerExample {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val stampRegistry = StampRegistry()
        // This registration must come before preInitialize, which throws
        // ComponentNotAvailableException without it (see ReferrerInitializerWithoutCoreTest). The
        // registry is kept so the stamps can be printed at the end.
        MetrixInternals.registerComponent(
            "Internal", CoreComponent::class.java, CoreComponent(app, MetrixStorage(app), stampRegistry)
        )

        // The click time is set two minutes back and the install begin one minute back. Each stub
        // takes them in its own unit. With now = 1000 s, Play gets 880 and 940 as seconds,
        // AppGallery gets "880" and "940" as text, and Bazaar gets 880000 and 940000 as
        // milliseconds.
        val nowSeconds = System.currentTimeMillis() / 1000
        // given gives null for a property that is absent or empty. The store is then never
        // installed, so its capturer sees a device without it.
        given("play.referrer")?.let {
            PlayStore.install(app)
            PlayStore.putReferrer(app.packageName, it, nowSeconds - 120, nowSeconds - 60)
        }
        given("huawei.referrer")?.let {
            AppGallery.install(app)
            AppGallery.putReferrer(app.packageName, it, "${nowSeconds - 120}", "${nowSeconds - 60}")
        }
        given("bazaar.referrer")?.let {
            // The Bazaar test treats 1_700_299 as too old, so this is the lowest version that is
            // asked. The service is offered unless the property is exactly "false"; an absent
            // property gives null, which is not "false".
            Bazaar.install(app, 1_700_300L, System.getProperty("bazaar.service") != "false")
            Bazaar.putReferrer(app.packageName, it, (nowSeconds - 120) * 1000, (nowSeconds - 60) * 1000)
        }

        val initializer = ReferrerInitializer()
        initializer.preInitialize(app)
        initializer.postInitialize(app)

        // getComponent gives null when preInitialize has not registered ReferrerComponent, so the
        // !! fails the run there.
        val component = MetrixInternals.getComponent(ReferrerComponent::class.java)!!
        var answered = false
        // With no store given, the callback runs only after all three stores have reported (see
        // ReferrerLifecycleTest).
        component.referrerLifecycle().waitForReferrerData { answered = true }
        runMainLooperUntil(60_000) { answered }
        // The install time sent back to Bazaar can land after the referrer is stored, so the
        // looper runs up to 2 s more. Without Bazaar installed, this always waits the full 2 s.
        runMainLooperUntil(2_000) { Bazaar.installTimes.containsKey(app.packageName) }

        // entries runs in declaration order. A store that never answered prints as an empty
        // ReferrerData.
        DeviceStoreSourceType.entries.forEach {
            println("$it: ${component.referrer().getReferrerData(it)}")
        }
        println("stamps: ${stampRegistry.collectStampData()}")
        Bazaar.installTimes[app.packageName]?.let { println("Bazaar was sent the install time $it ms") }
    }

    private fun given(name: String) = System.getProperty(name)?.takeIf { it.isNotEmpty() }

    /**
     * Each pass runs the tasks queued on the main looper, where broadcasts and service connections
     * arrive, then sleeps 20 ms so other threads can post more. A timeout is not reported; the
     * caller just goes on and prints whatever was captured.
     */
    private fun runMainLooperUntil(timeoutMillis: Long, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMillis
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}

fun main() {
    val result = JUnitCore().run(ReferrerExample::class.java)
    // Exit status is 1 on any failure, so a calling script can tell.
    result.failures.forEach { System.err.println(it.trace) }
    exitProcess(if (result.wasSuccessful()) 0 else 1)
}
