package org.zenriren.audiobookstorrent.common

/**
 * Forum row keyed by an Int href, unlike the Long hrefs in BookFiles.
 */
public data class DBForum(
    val href: Int,
    val title: String
)
