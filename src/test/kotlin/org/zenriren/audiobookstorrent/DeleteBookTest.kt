/*
 * Checks the library's delete flow from start to end. Each test stores books and files on disk,
 * launches MainActivity, and then calls delete(), which long-presses a row and answers the
 * confirmation dialog. A "Да" answer must remove the book's whole folder, including files its
 * fileNames never lists, and drop the book from the repository. A "Нет" answer must leave the row
 * and the files in place. pump() after each step lets queued main-looper work run before the
 * checks read the screen or the disk.
 */
package org.zenriren.audiobookstorrent

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

/** A long press on a library row asks, and "Да" deletes the book and its files. */
class DeleteBookTest : UiTest() {

    /**
     * Creates parent folders first so nested paths such as "b11/01.wav" can be written; four bytes
     * are enough for the file to exist.
     */
    private fun musicFile(path: String) = File(musicDir, path).apply { parentFile!!.mkdirs(); writeText("RIFF") }

    /** Long-presses the row and answers the question with [button]. */
    private fun delete(activity: MainActivity, title: String, button: Int) {
        row(activity, title).performLongClick()
        pump()
        // The long press opened this dialog; the cast fails the test if it is not an AlertDialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog names the book with its "[mp3]" suffix, while the row label used to find it
        // has none.
        assertTrue(shown(dialog.window!!.decorView).containsAll(listOf("Удалить книгу?", "$title [mp3]")))
        dialog.getButton(button).performClick()
        // Gives the chosen action time to run before the caller checks its result.
        pump(300)
    }

    @Test
    fun yesRemovesTheBookWithItsFilesAndNoKeepsIt() {
        // The .part and cover.jpg files are not in book 11's fileNames, so the check that "b11" is
        // gone proves the whole folder goes.
        val files = listOf("b11/01.wav", "b11/02.wav", "b11/02.wav.part", "b11/cover.jpg", "b12/01.wav").map { musicFile(it) }
        stored(books = listOf(book(11, "DONE", "b11/01.wav|b11/02.wav"), book(12, "DONE", "b12/01.wav")))
        val activity = launch()

        delete(activity, "Книга 11", DialogInterface.BUTTON_POSITIVE)
        // Deletion finishes asynchronously, so both the folder and the row are polled.
        waitUntil { !File(musicDir, "b11").exists() && !hasRow(activity, "Книга 11") }
        assertEquals(listOf(12L), activity.localLibReprository.localBooks.map { it.href })

        delete(activity, "Книга 12", DialogInterface.BUTTON_NEGATIVE)
        // "Нет" gives no change to wait for, so a fixed pump runs first and the check then
        // confirms nothing happened.
        pump(500)
        // files.last() is b12/01.wav.
        assertTrue(hasRow(activity, "Книга 12") && files.last().exists())
        assertEquals(listOf(12L), activity.localLibReprository.localBooks.map { it.href })
    }

    @Test
    fun deletingABookWithoutFilesLeavesOtherBooksFiles() {
        val other = musicFile("b14/01.wav")
        // With download_on_add "0", book 13 stays ADDED with no fileNames at all.
        stored("download_on_add" to "0", books = listOf(book(13, "ADDED"), book(14, "DONE", "b14/01.wav")))
        val activity = launch()
        delete(activity, "Книга 13", DialogInterface.BUTTON_POSITIVE)
        waitUntil { !hasRow(activity, "Книга 13") }
        pump(500)
        // Deleting a book that has no files must not touch another book's folder.
        assertTrue(other.exists())
    }
}
