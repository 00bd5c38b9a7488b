// Stand-in for Google Mobile Ads' entry point (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls. There is no ad service behind it: no ad is
// ever loaded, and every load request is answered with "no fill".
package com.google.android.gms.ads

import android.content.Context
import com.google.android.gms.ads.reward.RewardedVideoAd
import com.google.android.gms.ads.reward.RewardedVideoAdListener

object MobileAds {

    // Error code the ad service gives when it has no ad to serve.
    private const val ERROR_CODE_NO_FILL = 3

    @JvmStatic
    fun getRewardedVideoAdInstance(context: Context): RewardedVideoAd = NoFillRewardedVideoAd()

    private class NoFillRewardedVideoAd : RewardedVideoAd {
        private var listener: RewardedVideoAdListener? = null

        override fun loadAd(adUnitId: String, request: AdRequest) {
            listener?.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL)
        }

        override fun setRewardedVideoAdListener(listener: RewardedVideoAdListener?) {
            this.listener = listener
        }

        // No ad is ever loaded.
        override val isLoaded: Boolean = false

        // Shows the loaded ad; with none loaded there is nothing to show.
        override fun show() {}
    }
}
