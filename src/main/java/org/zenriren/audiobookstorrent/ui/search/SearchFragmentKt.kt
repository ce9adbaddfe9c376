package org.zenriren.audiobookstorrent.ui.search

/**
 * Log tag for the search screen; internal, so it is visible across this module.
 */
internal const val TAG = "SEARCH_FRAGMENT"
