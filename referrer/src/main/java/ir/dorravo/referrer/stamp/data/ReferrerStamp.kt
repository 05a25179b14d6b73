/*
 * Builds the "referrers" stamp by looking up the referrer component and turning each referrer
 * record into a map of five fields. If the component lookup returns null, it throws
 * MetrixException instead of returning an empty list.
 */
package ir.dorravo.referrer.stamp.data

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.messaging.stamp.ListStamp
import ir.dorravo.referrer.di.ReferrerComponent

/**
 * Stamp data provider for referrer data.
 * It provides a list of all referrers
 */
internal object ReferrerStamp : ListStamp.Dynamic() {

    override val name = "referrers"

    override fun collectStampData() =
        MetrixInternals.getComponent(ReferrerComponent::class.java)?.run {
            referrer().getAllReferrerData().map {
                // Some keys differ from the property names: availability becomes "available" and
                // installBeginTime becomes "ibt".
                mapOf(
                    "available" to it.availability,
                    "store" to it.store,
                    "ibt" to it.installBeginTime,
                    "referralTime" to it.referralTime,
                    "referrer" to it.referrer
                )
            }
        } ?: throw MetrixException("Error trying to retrieve referrer component in stamp data provider")
}
