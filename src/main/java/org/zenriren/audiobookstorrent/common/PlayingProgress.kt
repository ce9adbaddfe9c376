/*
 * Room row in playingProgress, keyed by href, holding the current file, playback second and
 * progress.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(
	tableName = "playingProgress"
)
data class PlayingProgress(
	@PrimaryKey val href: Long,
	val currentFile: Long,
	val playingSec: Long,
	val progress: Int,
)
