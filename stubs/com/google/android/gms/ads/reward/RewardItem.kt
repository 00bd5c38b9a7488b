// Stand-in for Google Mobile Ads' reward item (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls, under the names the app uses.
package com.google.android.gms.ads.reward

interface RewardItem {
    // The reward amount.
    fun b(): Int
}
