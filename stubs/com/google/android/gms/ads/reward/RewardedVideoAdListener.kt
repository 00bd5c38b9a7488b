// Stand-in for Google Mobile Ads' rewarded video listener (com.google.android.gms:play-services-ads),
// which no registry here serves; only the members this app calls.
package com.google.android.gms.ads.reward

interface RewardedVideoAdListener {
    fun onRewardedVideoAdClosed()
    fun onRewardedVideoAdFailedToLoad(errorCode: Int)
    fun onRewarded(reward: RewardItem)
    fun onRewardedVideoAdLeftApplication()
    fun onRewardedVideoAdLoaded()
    fun onRewardedVideoAdOpened()
    fun onRewardedVideoStarted()
    fun onRewardedVideoCompleted()
}
