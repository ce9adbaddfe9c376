/*
 * A Room entity for a book kept on the device, keyed by href. It holds download state and playback
 * position as the current file and seconds.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity()
data class LocalBook(
    @PrimaryKey
    val href: Long,
    val title: String,
    val img: String,
    val author: String,
    val size: String,
    val status: String,
    val progress: Int,
    val activePeers: Int,
    val fileNames: String,
    val currentFile: Long,
    val playingSec: Long,
    val fileCnt: Int
)
