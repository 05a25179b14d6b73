/*
 * Reports whether a content provider for an authority is installed.
 */
package ir.dorravo.referrer.utils

import android.content.Context

fun resolveContentProvider(context: Context, authority: String) = try {
    context.packageManager.resolveContentProvider(authority, 0) != null
} catch (exception: Exception) {
    // Any lookup error counts as no provider.
    false
}
