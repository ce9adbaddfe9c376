@file:JvmName("RutrackerTopicsViewModelKt")

package org.zenriren.audiobookstorrent.ui.rutrackertopics

/**
 * Log tag, visible only within this file.
 */
private const val TAG = "RUTRACKER_TOPICS_VM"
