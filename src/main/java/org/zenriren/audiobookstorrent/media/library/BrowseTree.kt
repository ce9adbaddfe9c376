/*
 * Groups the source's items into a two-level tree kept in one map from parent id to children. The
 * constructor walks the source once, so the source must already be loaded, and items added later
 * are not seen. get then only looks up that map.
 */
package org.zenriren.audiobookstorrent.media.library

import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import org.zenriren.audiobookstorrent.media.extensions.METADATA_KEY_UAMP_FLAGS
import org.zenriren.audiobookstorrent.media.extensions.album
import org.zenriren.audiobookstorrent.media.extensions.albumArtUri
import org.zenriren.audiobookstorrent.media.extensions.id

/**
 * The root MusicService gives every browser client.
 */
const val BROWSABLE_ROOT = "@empty@"

/**
 * The browsing tree over [musicSource]: the root lists the books (browsable), and each book's
 * href lists its files (playable) in file order.
 */
class BrowseTree(context: Context, musicSource: MusicSource) {

    private val children = mutableMapOf<String, MutableList<MediaMetadataCompat>>()

    init {
        val books = mutableListOf<MediaMetadataCompat>()
        children[BROWSABLE_ROOT] = books
        // Items without a media id are skipped, and an id with no '-' becomes its own book id.
        musicSource.forEach { file ->
            val bookId = file.id?.substringBefore("-") ?: return@forEach
            // getOrPut runs the block only for a new book id, so each book entry is made once,
            // from its first file's album and art; e.g. "42-0" and "42-1" give one book "42" with
            // two files.
            children.getOrPut(bookId) {
                books += MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, bookId)
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, file.album)
                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, file.albumArtUri)
                    .putLong(METADATA_KEY_UAMP_FLAGS, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE.toLong())
                    .build()
                mutableListOf()
            }.add(file)
        }
    }

    /**
     * Null for ids that are neither the root nor a book.
     */
    operator fun get(mediaId: String): List<MediaMetadataCompat>? = children[mediaId]
}
