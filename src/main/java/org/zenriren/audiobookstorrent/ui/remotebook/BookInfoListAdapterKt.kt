@file:JvmName("BookInfoListAdapterKt")

package org.zenriren.audiobookstorrent.ui.remotebook

/**
 * Log tag for this screen's book info list; Android limits tags to 23 characters.
 */
private const val TAG = "REMOTEBOOK_BOOKINF_A"
