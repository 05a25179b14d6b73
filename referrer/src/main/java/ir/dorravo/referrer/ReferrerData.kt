package ir.dorravo.referrer

import ir.dorravo.internal.utils.common.Time

/**
 * The referrer of this app's install from one store. An empty instance stands for a store not
 * answered yet; availability false with the store's name, for a store that gave no referrer.
 */
data class ReferrerData(
    val availability: Boolean = false,
    val store: String? = null,
    val installBeginTime: Time? = null,
    val referralTime: Time? = null,
    val referrer: String? = null
)
