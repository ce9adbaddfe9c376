/*
 * Room entity linking a sub-forum href to its parent forum, title and modified value.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
public data class DBSubForum(
    @PrimaryKey val href: Int,
    val forum: Int,
    val title: String,
    val modified: Long
)
