// Stand-in for Google Mobile Ads' reward item (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls.
package com.google.android.gms.ads.reward

interface RewardItem {
    // The reward amount.
    val amount: Int
}
