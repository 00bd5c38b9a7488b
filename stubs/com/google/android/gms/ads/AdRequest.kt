// Stand-in for Google Mobile Ads' ad request (com.google.android.gms:play-services-ads), which no
// registry here serves; only the members this app calls.
package com.google.android.gms.ads

class AdRequest private constructor() {

    class Builder {
        fun build(): AdRequest = AdRequest()
    }
}
