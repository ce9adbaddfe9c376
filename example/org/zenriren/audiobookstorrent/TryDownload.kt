package org.zenriren.audiobookstorrent

import android.view.View
import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Before
import org.junit.Test
import org.zenriren.audiobookstorrent.network.DownloadWorker
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import stubserver.StubServer

/**
 * The README's download try, run by scripts/try-download.sh inside the network namespace it makes:
 * the stub server with its seeder on 10.77.0.1:3000, then what a user does (logged in, "download on
 * add" on, a book's page, its download button), printing the book's library row as it changes until
 * DONE and then the files that arrived. The host's part is the tests' [AppTest]; the script hands
 * libtorrent4j its native library.
 */
class TryDownload : UiTest() {
    @Before
    fun stubInTheNamespace() {
        // This allows thirty minutes for every waitUntil in the test.
        patience = 30 * 60_000L // on Arm this JVM runs under qemu-user
        // The stub that AppTest started is replaced by one bound to ADDRESS, so the pages, the
        // seeder and DownloadWorker's tracker host all share the namespace address.
        stub.stop()
        stub = StubServer()
        stub.start(ADDRESS, 3000)
        // check throws IllegalStateException with this message when startSeeder returns false,
        // which stops the test before any UI runs.
        check(stub.startSeeder()) { "no seeder: libtorrent4j's native library did not load" }
        RutrackerApiService.baseUrl = stub.url()
        RutrackerApiService.forumUrl = stub.url()
        DownloadWorker.trackerHost = ADDRESS
    }

    @Test
    fun download() {
        stored("cookies" to login(), "download_on_add" to "1")
        val activity = launch()
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        // The first click waits until the fab reads add_book.
        waitUntil { fab.contentDescription == activity.getString(R.string.add_book) }
        fab.performClick()
        tap(activity, R.id.rutrackerLibRV, "Художественная литература")
        tap(activity, R.id.rutrackerLibRV, "Классика")
        tap(activity, R.id.rutrackerTopicsRV, BOOK)
        // The second click needs the remote book page open and the fab shown.
        waitUntil { activity.navController.currentDestination?.id == R.id.remoteBookFragment && fab.isShown }
        fab.performClick()
        waitUntil { activity.findViewById<View?>(R.id.localLibRV) != null }
        // A row is printed only when it differs from the last one printed. find gives null while
        // no row holds BOOK, and that prints as an empty line once.
        var last = ""
        waitUntil {
            val now = rows(activity, R.id.localLibRV).map { shown(it).joinToString(" | ") }.find { BOOK in it }.orEmpty()
            if (now != last) println(now)
            last = now
            // The loop ends only when status(activity, 1002) reads DONE.
            status(activity, 1002) == "DONE"
        }
        // Files are listed sorted, so runs print them in the same order.
        musicDir.walk().filter { it.isFile }.sorted().forEach { println("${it.relativeTo(musicDir)}  ${it.length()} bytes") }
    }

    private companion object {
        const val ADDRESS = "10.77.0.1"
        const val BOOK = "Тихий звон — Второй колокол"
    }
}
