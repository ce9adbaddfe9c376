// Stand-in for com.google.android.gms.ads.AdView of play-services-ads, which no usable version of
// is served: MainActivity only declares a field of this type.
package com.google.android.gms.ads

class AdView
