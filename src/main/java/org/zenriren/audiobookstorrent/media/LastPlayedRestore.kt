/*
 * Restores the last played book into the player without starting playback. The media source is
 * loaded first, then searched for the track whose media ID is the book's href, a hyphen and its
 * currentFile. That album's tracks become the playlist at the saved position. When no source or no
 * matching track exists, it logs a warning and returns.
 */
package org.zenriren.audiobookstorrent.media

import android.support.v4.media.MediaMetadataCompat
import android.util.Log
import org.zenriren.audiobookstorrent.common.LocalBook

suspend fun MusicService.restoreLastPlayed(lastPlayedBook: LocalBook) {
    // Prebuild mediaSource
    mediaSource?.load()

    // Searching last played track in mediaSource
    var itemToPlay: MediaMetadataCompat? = null
    mediaSource?.let { source ->
        for (audiobook in source) {
            // The first item whose media ID matches exactly is taken.
            if (audiobook.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) ==
                    lastPlayedBook.href.toString()+"-"+lastPlayedBook.currentFile) {
                itemToPlay = audiobook
                break
            }
        }
    }

    val foundItem = itemToPlay
    if (foundItem == null) {
        Log.w(TAG, "Content not found: " +
                "MediaID=${lastPlayedBook.href.toString()+"-"+lastPlayedBook.currentFile}")
        return
    } else {
        // Preparing last played item
        Log.d(TAG,"Prepare playlist for last item")
        // Only items with the same album string are kept, sorted by track number so the playlist
        // follows album order rather than source order.
        val playlist = mediaSource!!.filter {
            it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == foundItem.getString(
                MediaMetadataCompat.METADATA_KEY_ALBUM)
        }.sortedBy { it.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) }
        // playWhenReady false prepares the item paused at playingSec.
        preparePlaylist(
            playlist,
            foundItem,
            playWhenReady = false,
            lastPlayedBook.playingSec
        )
    }
}
