/*
 * Reads HUAWEI referrer data from a content provider on the device with a single query and stores
 * the first row through ReferrerCapturer. Every path ends in either storeReferrerData or
 * reportUnavailable. A missing provider, a null or empty cursor, or any exception marks the source
 * unavailable, and the cursor is closed in every case.
 */
package ir.dorravo.referrer

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.Time
import ir.dorravo.referrer.internal.ReferrerLifecycle
import ir.dorravo.referrer.utils.PackageChecker
import java.util.concurrent.TimeUnit

internal class HuaweiReferrerCapturer(
    referrerStore: ReferrerStore,
    referrerLifecycle: ReferrerLifecycle,
    private val context: Context
) : ReferrerCapturer(referrerStore, referrerLifecycle) {
    override val sourceType = DeviceStoreSourceType.HUAWEI

    override fun performRequest() {
        Mlog.debug("Referrer", "Performing $sourceType referrer data request")
        // Check that the Huawei app market referrer provider is present on the device.
        if (!PackageChecker.isContentProviderAvailable(
                context,
                "com.huawei.appmarket.commondata"
            )
        ) {
            reportUnavailable()
            return
        }
        var cursor: Cursor? = null
        val uri =
            Uri.parse("content://com.huawei.appmarket.commondata/item/5")
        val contentResolver: ContentResolver = context.contentResolver
        try {
            // The only selection argument is this app's package name; projection, selection and
            // sort order are left null.
            @Suppress("SpellCheckingInspection")
            cursor = contentResolver.query(
                uri,
                null,
                null,
                arrayOf(context.applicationContext.packageName),
                null
            )
            cursor?.apply {
                @Suppress("SpellCheckingInspection")
                if (moveToFirst()) {
                    // Columns are read as strings. Column 0 is the referrer, while columns 2 and 1
                    // are parsed as seconds and fill the same two Time slots that the GOOGLE_PLAY
                    // capturer fills with install-begin and click times.
                    storeReferrerData(
                        ReferrerData(
                            true,
                            sourceType.name,
                            Time(getString(2).toLong(), TimeUnit.SECONDS),
                            Time(getString(1).toLong(), TimeUnit.SECONDS),
                            getString(0)
                        )
                    )
                } else {
                    reportUnavailable()
                }
            } ?: reportUnavailable()
        } catch (e: Exception) {
            // This also catches a toLong that fails on a null or non-numeric column.
            reportUnavailable()
        } finally {
            cursor?.close()
        }
    }
}
