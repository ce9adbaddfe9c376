/*
 * Exercises the Room database and the repository directly, with no UI. repository() waits for the
 * repository's init to finish. background() runs blocking DAO and repository calls on a separate
 * thread and joins it. The tests cover how settings are seeded and kept, what each book update
 * writes and returns, how topics page under two sort values together with their remote keys, and
 * how a setting's flowable skips repeated values.
 */
package org.zenriren.audiobookstorrent

import androidx.paging.PagingSource
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.zenriren.audiobookstorrent.common.BookFiles
import org.zenriren.audiobookstorrent.common.BookStatusInfo
import org.zenriren.audiobookstorrent.common.DBPage
import org.zenriren.audiobookstorrent.common.DBTopic
import org.zenriren.audiobookstorrent.common.DownloadInfo
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.RemoteKeys
import org.zenriren.audiobookstorrent.common.UserSettings

/** The rules of the app's database as LocalLibReprository and the DAOs give them to the app. */
class LocalDatabaseTest : AppTest() {

    /**
     * Fetched through getDatabase on every read, with a new MainScope each time.
     */
    private val db: LocalBooksDatabase get() = LocalBooksDatabase.getDatabase(app, MainScope())

    /** The repository as the app makes it, once its init has finished. */
    private fun repository(): LocalLibReprository =
        LocalLibReprository(db).also { repo -> waitUntil { repo.isInitSubject.value == true } }

    private fun <T> background(block: () -> T): T {
        var result: Result<T>? = null
        // join() makes the worker thread's write of result visible here. runCatching carries any
        // exception across the threads, so getOrThrow rethrows it on the test thread.
        thread { result = runCatching(block) }.join()
        return result!!.getOrThrow()
    }

    /**
     * blockingFirst takes the first emission, which is the row's current state.
     */
    private fun row(repo: LocalLibReprository, href: Long): LocalBook = background { repo.getBookLive(href).blockingFirst() }

    @Test
    fun firstRunSeedsEverySettingWithItsDefault() {
        val repo = repository()
        // Exact map equality also rules out any entry beyond the defaults.
        assertEquals(UserSettings.values().associateWith { it.default }, repo.settings)
        assertTrue(background { UserSettings.values().all { db.userSettingsDao().isSettingPresent(it.name) } })
    }

    @Test
    fun settingStoredByEarlierRunIsKept() {
        // Written before the repository starts, as if by an earlier run.
        stored("booksort" to "3", "cookies" to "id=7")
        val repo = repository()
        // The two stored values replace their defaults, and every other setting keeps its default.
        val expected = UserSettings.values().associateWith { it.default } +
            mapOf(UserSettings.booksort to "3", UserSettings.cookies to "id=7")
        assertEquals(expected, repo.settings)
        assertEquals("3", background { repo.getUserSettingLive(UserSettings.booksort).blockingFirst().value })
    }

    @Test
    fun bookStatusFilesAndDownloadProgress() {
        // Book 3 starts with currentFile 2 although it has only one file.
        stored(books = listOf(book(1, "ADDED"), book(2, "DOWNLOADING"),
            book(3, "DOWNLOADING", "d/01.wav").copy(currentFile = 2), book(4, "DOWNLOADING", "d/01.wav|d/02.wav")))
        val repo = repository()
        // localBooks fills asynchronously after init.
        waitUntil { repo.localBooks.size == 4 }
        val cached = repo.localBooks.first { it.href == 4L }
        // The main looper is not pumped below, so the repository keeps the rows it cached here.
        val results = background {
            repo.updateBookStatus(BookStatusInfo(1, "STOPPED"))
            // Book 2 has no files yet, so this returns false (results[0]).
            val noFiles = repo.updateBookDownload(DownloadInfo(2, 3, 40))
            // From the check at 235, the fields are href, names, currentFile and fileCnt.
            repo.updateBookFiles(BookFiles(2, "x/01.wav|x/02.wav", 1, 2))
            // The check at 236 expects currentFile to stay 2 while fileCnt becomes 2, so the 0
            // passed here does not replace it.
            repo.updateBookFiles(BookFiles(3, "d/01.wav|d/02.wav", 0, 2))
            // A report equal to the cached book writes nothing: the row changed behind it stays.
            repo.updateBook(cached.copy(progress = 7))
            // Peers 0 and progress 0 equal the cached copy, so this returns false and the row read
            // next still has progress 7.
            val same = repo.updateBookDownload(DownloadInfo(4, 0, 0))
            val keptRow = row(repo, 4)
            // The peer count changes from 0 to 5: activePeers 5 is written (240), but the call
            // returns false.
            val peers = repo.updateBookDownload(DownloadInfo(4, 5, 0))
            val peersRow = row(repo, 4)
            // Progress rising from 0 to 1 is the only one of these calls on book 4 that returns
            // true.
            val gain = repo.updateBookDownload(DownloadInfo(4, 5, 1))
            listOf(noFiles, same, keptRow, peers, peersRow, gain)
        }
        assertEquals("STOPPED", row(repo, 1).status)
        assertEquals(false, results[0])
        assertEquals(book(2, "DOWNLOADING").copy(fileNames = "x/01.wav|x/02.wav", currentFile = 1, fileCnt = 2), row(repo, 2))
        assertEquals(2L to 2, row(repo, 3).let { it.currentFile to it.fileCnt })
        assertEquals(false, results[1])
        assertEquals(7, (results[2] as LocalBook).progress)
        assertEquals(false, results[3])
        assertEquals(0 to 5, (results[4] as LocalBook).let { it.progress to it.activePeers })
        assertEquals(true, results[5])
        assertEquals(1 to 5, row(repo, 4).let { it.progress to it.activePeers })
    }

    /**
     * Only href, title, seeders and the added value differ between pages.
     */
    private fun page(href: Int, seeders: String, added: Long) = DBPage(href, "Тема $href", "", seeders, "0", "1 MB",
        "", "", added, "", null, null, null, null, null, null, null, null, null, null, null, null, null, null, null,
        null, null, null, 0L)

    @Test
    fun topicsPageInBothOrdersWithTheirRemoteKeys() {
        // Seeders and added values are chosen so that the two orders differ. Seeders "10", "9",
        // "2" rank numerically as pages 2, 1, 3, whereas text order would put "9" first. Added
        // values 300, 200, 100 rank as pages 1, 3, 2.
        val pages = listOf(page(1, "9", 300), page(2, "10", 100), page(3, "2", 200), page(4, "50", 400))
        // Topics 1-3 are in sub-forum 5 under both orders, topic 4 in sub-forum 6.
        val topics = listOf(10, 1).flatMap { sortBy ->
            (1..3).map { DBTopic(it * 100L + sortBy, it, 5, 0, sortBy, 2, 0L) }
        } + DBTopic(410, 4, 6, 0, 10, 2, 0L)
        fun listed(sortBy: Int) = background {
            // A refresh with a null key and a load size of 50 returns every row on one page.
            val result = runBlocking { db.topicDao().getTopics(5, sortBy).load(PagingSource.LoadParams.Refresh(null, 50, false)) }
            (result as PagingSource.LoadResult.Page).data.map { it.href }
        }
        background {
            db.pageDao().insert(*pages.toTypedArray())
            db.topicDao().insert(*topics.toTypedArray())
            runBlocking {
                // One key per topic, built from its href, sub-forum and sortBy.
                db.remoteKeysDao().insertAll(topics.map { RemoteKeys(it.href.toLong(), it.subforum, it.sortBy, null, 1) })
            }
        }
        assertEquals(listOf(2, 1, 3), listed(10))
        assertEquals(listOf(1, 3, 2), listed(1))

        val keys = background {
            runBlocking {
                // Read before clearing, to show the key existed.
                val found = db.remoteKeysDao().remoteKeysRepoId(2, 10)
                // Only keys with sub-forum 5 and sortBy 10 go: the checks at 279 to 281 show the
                // same href under sortBy 1 and href 4 in sub-forum 6 remain.
                db.remoteKeysDao().clearRemoteKeys(5, 10)
                listOf(found, db.remoteKeysDao().remoteKeysRepoId(2, 10), db.remoteKeysDao().remoteKeysRepoId(2, 1),
                    db.remoteKeysDao().remoteKeysRepoId(4, 10))
            }
        }
        assertEquals(RemoteKeys(2, 5, 10, null, 1), keys[0])
        assertNull(keys[1])
        assertEquals(RemoteKeys(2, 5, 1, null, 1), keys[2])
        assertEquals(RemoteKeys(4, 6, 10, null, 1), keys[3])
    }

    @Test
    fun settingFlowableEmitsChangesOnly() {
        val repo = repository()
        val seen = CopyOnWriteArrayList<String>()
        // The subscription first emits the stored value, "1" by the final check.
        repo.getUserSettingLive(UserSettings.booksort).subscribe { seen.add(it.value) }
        waitUntil { seen.isNotEmpty() }
        background { repo.updateSetting(UserSettings.booksort, "2") }
        waitUntil { seen.lastOrNull() == "2" }
        // A write to another row, then the same value again: the table changes, this row does not.
        val other = CopyOnWriteArrayList<String>()
        // A second setting's write also changes the table.
        repo.getUserSettingLive(UserSettings.zzz_time).subscribe { other.add(it.value) }
        background { repo.updateSetting(UserSettings.zzz_time, "7") }
        waitUntil { other.lastOrNull() == "7" }
        // A repeat of the current value.
        background { repo.updateSetting(UserSettings.booksort, "2") }
        // Gives a wrong duplicate emission time to arrive before the next write.
        pump(300)
        background { repo.updateSetting(UserSettings.booksort, "3") }
        waitUntil { seen.lastOrNull() == "3" }
        // Neither the zzz_time write nor the repeated "2" produced an emission.
        assertEquals(listOf("1", "2", "3"), seen)
    }
}
