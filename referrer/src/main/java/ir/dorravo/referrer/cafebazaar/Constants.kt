/*
 * Holds the package name that identifies the store app.
 */
package ir.dorravo.referrer.cafebazaar

object Constants {
    const val SERVICE_PACKAGE_NAME = "com.farsitel.bazaar"
}
