// Stand-in for Google Mobile Ads' rewarded video ad (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls, under the names the app uses.
package com.google.android.gms.ads.reward

import com.google.android.gms.ads.AdRequest

interface RewardedVideoAd {
    fun loadAd(adUnitId: String, request: AdRequest)
    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener?)

    // Whether an ad is loaded.
    fun a(): Boolean

    // Shows the loaded ad.
    fun b()
}
