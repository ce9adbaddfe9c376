/*
 * Room entity storing one forum title per unique integer href key.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
public data class DBForum(
    @PrimaryKey val href: Int,
    val title: String
)
