/*
 * Reads the install referrer that the Huawei app market exposes through a content provider,
 * querying it with this app's package name. A missing provider, an empty cursor or any exception
 * records a failed ReferrerData, and the cursor is closed on every path.
 */
package ir.dorravo.referrer

import android.content.Context
import android.database.Cursor
import android.net.Uri
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.DeviceStoreSourceType.HUAWEI
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.utils.resolveContentProvider
import java.util.concurrent.TimeUnit

internal class HuaweiReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    companion object {
        private const val REFERRER_PROVIDER_AUTHORITY = "com.huawei.appmarket.commondata"

        private const val REFERRER_PROVIDER_URI = "content://$REFERRER_PROVIDER_AUTHORITY/item/5"
    }

    override val deviceStoreSource = DeviceStoreSourceType.HUAWEI
    override fun captureReferrerData() {
        Mlog.debug("Referrer", "Performing $HUAWEI referrer data request")
        // Checking the authority first means no query is made when the provider cannot be
        // resolved.
        if (!resolveContentProvider(context, REFERRER_PROVIDER_AUTHORITY)) {
            onReferrerFetchFail()
            return
        }
        val referrerUri = Uri.parse(REFERRER_PROVIDER_URI)
        var cursor: Cursor? = null
        try {
            // The package name is passed in the selection-arguments slot, with no selection
            // string.
            cursor = context.contentResolver
                .query(referrerUri, null, null, arrayOf(context.applicationContext.packageName), null)

            // Only the first row is read. Columns 1 and 2 hold seconds as strings, so a
            // non-numeric value throws and lands in the failure branch.
            if (cursor != null && cursor.moveToFirst()) {
                onReferrerFetchSuccess(
                    ReferrerData(
                        true,
                        HUAWEI.name,
                        Time(cursor.getString(2).toLong(), TimeUnit.SECONDS), //Install Begin Time
                        Time(cursor.getString(1).toLong(), TimeUnit.SECONDS), //Referrer Click Time
                        cursor.getString(0) //Referrer
                    )
                )
            } else {
                onReferrerFetchFail()
            }
        } catch (e: Exception) {
            onReferrerFetchFail()
        } finally {
            cursor?.close()
        }
    }
}
