// Stand-in for com.google.android.gms.ads.interstitial.InterstitialAd of play-services-ads, which
// no usable version of is served: nothing loads one, and show displays nothing.
package com.google.android.gms.ads.interstitial

import android.app.Activity

class InterstitialAd {
    fun show(activity: Activity) {}
}
