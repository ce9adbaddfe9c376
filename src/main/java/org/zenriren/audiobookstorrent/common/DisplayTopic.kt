/*
 * A Room entity holding one topic's display fields, keyed by href, with counts and size stored as
 * strings.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class DisplayTopic(
    @PrimaryKey
    val href: Int,
    val title: String,
    val seedcnt: String,
    val leechcnt: String,
    val size : String,
    val image: String,
    val added: Long
)
