/*
 * Room row in workstatus holding one text per sType key.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
    tableName = "workstatus"
)
data class WorkStatus(
    @PrimaryKey
    val sType: Int,
    val text: String,
)
