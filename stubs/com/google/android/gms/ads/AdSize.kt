// Stand-in for com.google.android.gms.ads.AdSize of play-services-ads, which no usable version of
// is served: only the call MainActivity makes, answering the width asked for with no ad height.
package com.google.android.gms.ads

import android.content.Context

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * The height is always 0 in this stub; the real method computes an adaptive banner height
         * for the device.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int): AdSize =
            AdSize(width, 0)
    }
}
