// Stand-in for Google Play's install referrer library: the referrer of one install.
package com.android.installreferrer.api

class ReferrerDetails(
    val installReferrer: String,
    val referrerClickTimestampSeconds: Long,
    val installBeginTimestampSeconds: Long
)
