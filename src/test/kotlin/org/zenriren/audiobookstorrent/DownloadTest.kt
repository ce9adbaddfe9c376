/*
 * Checks how library statuses turn into WorkManager work for DownloadWorker. works(href) reads the
 * work queued under a book's href, and status() reads the stored status. With download_on_add on,
 * an ADDED book moves to HACKING and gets one work item carrying its inputs. Taps switch books
 * between DOWNLOADING and STOPPED. A READING book whose files are gone becomes NOFILES. The last
 * test builds the worker directly.
 */
package org.zenriren.audiobookstorrent

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.zenriren.audiobookstorrent.network.DownloadWorker

/**
 * The library's status flow hands books to DownloadWorker. The worker itself fails at its
 * first libtorrent call here (no native library), which these tests don't need.
 */
class DownloadTest : UiTest() {

    @Test
    fun addedBookWithDownloadOnAddIsQueuedOnceAndBypassesBlocks() {
        // The stored listen_port reaches the worker as its LISTEN_PORT input.
        stored("download_on_add" to "1", "listen_port" to "6999", books = listOf(book(5, "ADDED")))
        val activity = launch()
        waitUntil { status(activity, 5) == "HACKING" }
        // HACKING shows on the row as "Обход блокировок".
        waitUntil { "Обход блокировок" in shown(row(activity, "Книга 5")) }
        // Lets any second enqueue happen, so single() below proves the book is queued only once.
        pump(500)
        val work = works("5").single()
        assertEquals(5L, work.input.getLong("BOOK_HREF", 0))
        assertEquals("Книга 5 [mp3]", work.input.getString("BOOK_NAME"))
        // The -1 default makes a missing BOOK_PROGRESS fail instead of reading as 0.
        assertEquals(0, work.input.getInt("BOOK_PROGRESS", -1))
        assertEquals("6999", work.input.getString("LISTEN_PORT"))
        // USE_SDCARD was not stored, so this "0" comes from the setting's default.
        assertEquals("0", work.input.getString("USE_SDCARD"))
        assertEquals(DownloadWorker::class.java.name, work.workerClassName)
    }

    @Test
    fun tapsPauseAndResumeDownloadsAndAddedBooksWaitWithoutDownloadOnAdd() {
        stored("download_on_add" to "0",
            books = listOf(book(6, "ADDED"), book(7, "DOWNLOADING"), book(8, "STOPPED")))
        val activity = launch()
        // Read straight after launch: the book already DOWNLOADING has its work queued by then.
        assertEquals(1, works("7").size)
        row(activity, "Книга 7").performClick()
        waitUntil { status(activity, 7) == "STOPPED" }
        // A STOPPED book has no work until it is tapped.
        assertTrue(works("8").isEmpty())
        row(activity, "Книга 8").performClick()
        waitUntil { status(activity, 8) == "DOWNLOADING" }
        waitUntil { works("8").size == 1 }
        // Without download_on_add, book 6 is neither moved nor queued.
        assertEquals("ADDED", status(activity, 6))
        assertTrue(works("6").isEmpty())
    }

    @Test
    fun readingBookWhoseFirstFileIsGoneHasNoFiles() {
        File(musicDir, "b10").mkdirs()
        File(musicDir, "b10/01.wav").writeText("RIFF")
        // Book 9's files under "b9" were never written; only book 10's file exists.
        stored(books = listOf(book(9, "READING", "b9/01.wav|b9/02.wav"), book(10, "READING", "b10/01.wav")))
        val activity = launch()
        waitUntil { status(activity, 9) == "NOFILES" }
        waitUntil { "Пропали файлы :(" in shown(row(activity, "Книга 9")) }
        // Book 10's file exists, so its status is kept.
        assertEquals("READING", status(activity, 10))
    }

    @Test
    fun workerFailsWithoutBookHref() {
        val worker = TestListenableWorkerBuilder<DownloadWorker>(app).build()
        // The builder gives no input data, so the worker has no BOOK_HREF and returns failure.
        assertEquals(ListenableWorker.Result.failure(), worker.startWork().get())
        waitUntil { worker.localLibReprository.isInit } // its database settles before the next test
    }
}
