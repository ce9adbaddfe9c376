@file:JvmName("TopicsListKt")

package org.zenriren.audiobookstorrent.ui.rutrackertopics

/**
 * Log tag, visible only within this file.
 */
private const val TAG = "TOPICS_LIST"
