package org.zenriren.audiobookstorrent.ui.search

/**
 * Private to this file; nothing in it logs with this tag.
 */
private const val VM_TAG = "RUTRACKER_SEARCH_VM"
