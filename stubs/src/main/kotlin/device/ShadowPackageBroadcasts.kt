// Stand-in for the device's delivery of broadcasts addressed to another app's package, which
// Robolectric's single-app device would hand to every receiver of the action: such a broadcast
// goes only to the receiver of the stand-in app of that package, if it is installed (else it is
// dropped).
// Registered in robolectric.properties.
package device

import android.content.BroadcastReceiver
import android.content.Intent
import android.os.Handler
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import java.util.concurrent.ConcurrentHashMap

@Implements(className = ShadowContextImpl.CLASS_NAME)
class ShadowPackageBroadcasts : ShadowContextImpl() {

    @Implementation
    public override fun sendBroadcast(intent: Intent) {
        val target = intent.`package`
        val application = RuntimeEnvironment.getApplication()
        if (target == null || target == application.packageName) return super.sendBroadcast(intent)
        val installed = application.packageManager.getInstalledPackages(0).any { it.packageName == target }
        val receiver = receivers[target]?.takeIf { installed } ?: return
        Handler(Looper.getMainLooper()).post { receiver.onReceive(application, intent) }
    }

    companion object {
        /** The receiver of each stand-in app, by its package. */
        val receivers = ConcurrentHashMap<String, BroadcastReceiver>()
    }
}
