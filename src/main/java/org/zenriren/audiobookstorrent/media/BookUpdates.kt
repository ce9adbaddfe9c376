package org.zenriren.audiobookstorrent.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.LocalBook

/**
 * Stores a book that playback has marked FINISHED.
 */
suspend fun FinishedBookUpdate(musicService: MusicService, book: LocalBook) {
    // The write runs on the IO pool; the caller suspends until it returns, so a main-thread caller
    // is not blocked.
    withContext(Dispatchers.IO) {
        musicService.repository.updateBook(book)
    }
}

/**
 * Stores the listening progress (file, position, percent) saved while playing.
 */
suspend fun CreateMessageUpdate(book: LocalBook, musicService: MusicService) {
    // Same write as the finished update, also on the IO pool.
    withContext(Dispatchers.IO) {
        musicService.repository.updateBook(book)
    }
}
