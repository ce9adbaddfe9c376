package org.zenriren.audiobookstorrent

/**
 * Log tag for this file; private to the file, so the same name can be reused elsewhere.
 */
private const val TAG = "MAIN_ACTIVITY"
private const val YANDEX_MOBILE_ADS_TAG = "YandexMobileAds"
