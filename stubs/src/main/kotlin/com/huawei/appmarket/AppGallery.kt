// Stand-in for Huawei AppGallery on the (Robolectric) device: its content provider answers a
// query of item/5 for a package with that package's referrer row, or with no row.
package com.huawei.appmarket

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.ConcurrentHashMap

class AppGallery : ContentProvider() {
    override fun onCreate() = true

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor? {
        if (uri.path != "/item/5") return null
        val cursor = MatrixCursor(arrayOf("referrer", "referrer_click_time", "install_begin_time"))
        rows[selectionArgs?.firstOrNull()]?.let { cursor.addRow(it) }
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        const val PACKAGE = "com.huawei.appmarket"
        const val AUTHORITY = "com.huawei.appmarket.commondata"
        private val rows = ConcurrentHashMap<String, Array<String>>()

        fun install(context: Context) {
            rows.clear()
            val provider = ProviderInfo().apply {
                authority = AUTHORITY
                packageName = PACKAGE
                name = AppGallery::class.java.name
            }
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = PACKAGE
                providers = arrayOf(provider)
            })
            Robolectric.setupContentProvider(AppGallery::class.java, AUTHORITY)
        }

        /** The times are the provider's text columns, in seconds. */
        fun putReferrer(packageName: String, referrer: String, clickSeconds: String, installBeginSeconds: String) {
            rows[packageName] = arrayOf(referrer, clickSeconds, installBeginSeconds)
        }
    }
}
