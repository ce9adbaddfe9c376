package org.zenriren.audiobookstorrent.media.library

import android.os.Bundle
import android.support.v4.media.MediaMetadataCompat

/**
 * The playable items MusicService offers, available once [load] has run.
 */
interface MusicSource : Iterable<MediaMetadataCompat> {

    /**
     * Must finish before iteration or search see any items.
     */
    suspend fun load()

    /**
     * Runs [performAction] with the load's outcome: at once when the source is loaded (returning
     * true), else when the load ends (returning false).
     */
    fun whenReady(performAction: (Boolean) -> Unit): Boolean

    /**
     * Returns matches among the loaded items only.
     */
    fun search(query: String, extras: Bundle): List<MediaMetadataCompat>
}
