package ir.dorravo.referrer

/**
 * The app stores asked for the install referrer, in the order they are checked and listed.
 */
enum class DeviceStoreSourceType {
    GOOGLE_PLAY,
    HUAWEI,
    CAFEBAZAAR
}
