package org.zenriren.audiobookstorrent.media.library

import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.media.extensions.METADATA_KEY_UAMP_FLAGS
import org.zenriren.audiobookstorrent.media.extensions.album
import org.zenriren.audiobookstorrent.media.extensions.title

/**
 * Books a tap plays: downloaded, being listened to, or listened to the end.
 */
private val PLAYABLE_STATUSES = listOf(
    LocalBooksStatus.DONE.status,
    LocalBooksStatus.READING.status,
    LocalBooksStatus.FINISHED.status
)

/**
 * One item per music file of each downloaded book, with media id "<href>-<file index>"; the files
 * lie under [musicRootPath] as listed in the book's fileNames.
 */
class LocalLibSource(
    private val repository: LocalLibReprository,
    private val musicRootPath: String
) : MusicSource {

    // Empty until load ends, so iteration and search before then find nothing.
    private var catalog: List<MediaMetadataCompat> = emptyList()
    private var loaded = false
    // Actions from whenReady that arrived before loading finished; load runs them once and then
    // drops them.
    private val pendingActions = mutableListOf<(Boolean) -> Unit>()

    override fun iterator(): Iterator<MediaMetadataCompat> = catalog.iterator()

    override suspend fun load() {
        // A source built before the repository has read the database waits for it.
        if (!repository.isInit) {
            // Resumes on the first true from isInitSubject. Cancelling the coroutine disposes the
            // subscription so it cannot resume a dead continuation.
            suspendCancellableCoroutine<Unit> { cont ->
                val subscription = repository.isInitSubject.filter { it }.firstElement()
                    .subscribe { cont.resume(Unit) }
                cont.invokeOnCancellation { subscription.dispose() }
            }
        }
        // Keeps books in a playable status that have at least one file name; each book expands to
        // its files in order.
        catalog = repository.localBooks
            .filter { it.status in PLAYABLE_STATUSES && it.fileNames.isNotEmpty() }
            .flatMap { bookFiles(it) }
        // Set before the queue is drained, so an action that calls whenReady again runs at once
        // instead of being appended to the list being iterated.
        loaded = true
        pendingActions.forEach { it(true) }
        // Cleared so a later load does not rerun the same actions.
        pendingActions.clear()
    }

    override fun whenReady(performAction: (Boolean) -> Unit): Boolean =
        if (loaded) {
            performAction(true)
            true
        } else {
            pendingActions += performAction
            false
        }

    override fun search(query: String, extras: Bundle): List<MediaMetadataCompat> =
        catalog.filter {
            // Case-insensitive match on either the file name (title) or the book title (album).
            it.title?.contains(query, true) == true || it.album?.contains(query, true) == true
        }

    private fun bookFiles(book: LocalBook): List<MediaMetadataCompat> {
        // fileNames joins relative paths with '|'. For example, "cd1/01.mp3|cd1/02.mp3" gives ids
        // "<href>-0" and "<href>-1" with titles "01.mp3" and "02.mp3".
        val files = book.fileNames.split("|")
        return files.mapIndexed { index, name ->
            val fileName = name.substringAfterLast("/")
            // The uri keeps the full relative path under musicRootPath; the titles keep only the
            // last path segment.
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "${book.href}-$index")
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI, Uri.fromFile(File(musicRootPath, name)).toString())
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, book.title)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, fileName)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, book.title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, fileName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, book.img)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, book.img)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, index.toLong())
                .putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, files.size.toLong())
                // A download status gives the item's description an extras bundle.
                .putLong(MediaMetadataCompat.METADATA_KEY_DOWNLOAD_STATUS, MediaDescriptionCompat.STATUS_DOWNLOADED)
                .putLong(METADATA_KEY_UAMP_FLAGS, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE.toLong())
                .build()
                .also { item ->
                    // The session's metadata is made from the queue item's description and takes
                    // its extras: the track number and count travel there to the player screen.
                    item.description.extras?.apply {
                        putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, index.toLong())
                        putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, files.size.toLong())
                    }
                }
        }
    }
}
