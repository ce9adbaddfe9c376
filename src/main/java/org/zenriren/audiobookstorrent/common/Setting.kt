package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row of the settings table: a UserSettings name and its value, kept as text.
 */
@Entity(tableName = "settings")
data class Setting(
    @PrimaryKey val name: String,
    val value: String
)
