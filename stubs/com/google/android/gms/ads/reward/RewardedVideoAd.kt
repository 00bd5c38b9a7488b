// Stand-in for Google Mobile Ads' rewarded video ad (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls.
package com.google.android.gms.ads.reward

import com.google.android.gms.ads.AdRequest

interface RewardedVideoAd {
    fun loadAd(adUnitId: String, request: AdRequest)
    fun setRewardedVideoAdListener(listener: RewardedVideoAdListener?)

    // Whether an ad is loaded.
    val isLoaded: Boolean

    // Shows the loaded ad.
    fun show()
}
