/*
 * Launches MainActivity with and without a stored "cookies" setting and reads the visible texts
 * through shown(). Without a cookie, the screen must show the storage summary title, the login
 * hint, and a FAB described as need_to_login. With the login() cookie, the stored books render and
 * the FAB's description becomes add_book.
 */
package org.zenriren.audiobookstorrent

import com.google.android.material.floatingactionbutton.FloatingActionButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The library screen as MainActivity starts it. */
class LibraryScreenTest : AppTest() {

    @Test
    fun withoutCookieShowsLoginHintAndLoginButton() {
        val activity = launch()
        // Both the used and available sizes must be a number followed by a unit with no space in
        // between.
        assertTrue(activity.supportActionBar!!.title!!.matches(Regex("Занято: \\d+\\S+; Доступно: \\d+\\S+")))
        val screen = shown(activity.window.decorView)
        assertTrue(screen.any { it.startsWith("Для работы с каталогом аудиокниг необходимо войти") })
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        assertEquals(activity.getString(R.string.need_to_login), fab.contentDescription)
    }

    @Test
    fun withCookieListsBooksAndAddButton() {
        stored("cookies" to login(), books = listOf(book(7, "DOWNLOADING"), book(8, "DONE", "d/01.wav|d/02.wav")))
        val activity = launch()
        // The rows fill asynchronously, so the test waits for text from book 8's row before
        // reading the whole screen.
        waitUntil { shown(activity.window.decorView).contains("Не прослушана") }
        val screen = shown(activity.window.decorView)
        // "0% (пиров: 0)" is book 7's progress and peers; "01.wav (0/2)" is book 8's current file
        // and position out of its two files.
        assertTrue(screen.containsAll(listOf("Книга 7", "mp3", "10 MB", "Идёт загрузка", "0% (пиров: 0)", "01.wav (0/2)")))
        val fab = activity.findViewById<FloatingActionButton>(R.id.fab)
        // The FAB's description changes after launch, so it is polled.
        waitUntil { fab.contentDescription == activity.getString(R.string.add_book) }
    }
}
