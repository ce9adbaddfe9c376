package org.zenriren.audiobookstorrent.common

/**
 * A subforum points to its parent through forum, an Int href.
 */
public data class DBSubForum(
    val href: Int,
    val forum: Int,
    val title: String,
    val modified: Long
)
