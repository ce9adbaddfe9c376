/*
 * A Room entity recording that a topic href appears in a subforum listing at a given start offset
 * and sort. It keeps the time the row was modified, in milliseconds.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(
    indices = [Index(value = ["subforum"]),Index(value = ["href"]), Index(value = ["sortBy"])]
)
data class DBTopic (
    @PrimaryKey(autoGenerate = true) val id: Long,
    val href: Int,
    val subforum : Int,
    val start : Int,
    val sortBy : Int,
    val sortOrd : Int,
    val modified : Long
)
