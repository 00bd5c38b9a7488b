// Stand-in for Google Mobile Ads' rewarded video listener (com.google.android.gms:play-services-ads),
// which no registry here serves; only the members this app calls, under the names the app uses.
package com.google.android.gms.ads.reward

interface RewardedVideoAdListener {
    fun a()
    fun onRewardedVideoAdFailedToLoad(i: Int)
    fun onRewarded(reward: RewardItem)
    fun b()
    fun c()
    fun d()
    fun e()
    fun f()
}
