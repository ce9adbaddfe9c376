package org.zenriren.audiobookstorrent.ui.locallib

/**
 * Log tag for this file, private so it does not clash with other TAG constants.
 */
private const val TAG = "LOCALLIB"
