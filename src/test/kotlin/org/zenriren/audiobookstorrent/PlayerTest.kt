/*
 * Drives the player screen through MediaTest's helpers. play opens a stored book and starts it,
 * then each test taps controls with click. waitUntil waits for the shared player to reach the
 * expected index, position or state, because seeks and playback changes land asynchronously.
 * Positions are checked as ranges since playback keeps running between an action and its check.
 * Dialogs are read back through Robolectric's ShadowDialog and toasts through ShadowToast.
 */
package org.zenriren.audiobookstorrent

import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowToast
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.ui.player.Player

/** A downloaded book tapped in the library plays, and the player's buttons. */
class PlayerTest : MediaTest() {

    /**
     * Finished two-track book shared by several tests, which copy it to add a saved position such
     * as playingSec = 5000.
     */
    private val twoFiles = book(8, "DONE", "b/01.wav|b/02.wav")

    @Test
    fun tapPlaysBookFromSavedFileAndPosition() {
        // currentFile = 1 and playingSec = 5000 ask for the second file at 5 s; playingSec holds
        // milliseconds, as the 5000..7000 check on currentPosition shows.
        val activity = play(book(8, "READING", "b/01.wav|b/02.wav").copy(currentFile = 1, playingSec = 5000), 20)
        assertEquals(1, player.currentMediaItemIndex)
        assertTrue(player.playWhenReady)
        assertTrue(player.currentPosition in 5000..7000)
        assertEquals("Книга 8", activity.supportActionBar!!.title)
        assertEquals("02.wav", text(activity, R.id.currentFile))
        assertEquals("0:20", text(activity, R.id.duration))
        assertTrue(text(activity, R.id.position) in listOf("0:05", "0:06", "0:07"))
        // Worked expectation: 5 s of a 20 s file is 25 % on the seek bar. The book bar counts one
        // finished file plus a quarter, (1 + 0.25) / 2 = 62.5 %, shown below as 1.25 of 2. The
        // upper bounds leave about 2 s for playback to run on.
        assertTrue(activity.findViewById<ProgressBar>(R.id.seekBar).progress in 25..35)
        assertTrue(activity.findViewById<ProgressBar>(R.id.bookProgress).progress in 62..67)
        assertTrue(text(activity, R.id.bookProgressInfo).matches(Regex("Прочитано: 1[.,][23]\\d из 2")))
    }

    @Test
    fun transportButtonsAndSeekSteps() {
        val activity = play(twoFiles.copy(playingSec = 5000), 20)
        // The first tap pauses and the second resumes; each wait checks the state that tap asks
        // for.
        click(activity, R.id.mediaButton)
        waitUntil { !player.playWhenReady }
        click(activity, R.id.mediaButton)
        waitUntil { player.isPlaying }
        // Small step 10 s forwards and back, long step 1 min back stops at 0, forwards at the track end.
        click(activity, R.id.seekNext10s)
        // Starting at about 5 s, +10 s lands in 15000..17000, −10 s comes back to 5000..7000, and
        // −1 min from about 6 s clamps to the file start.
        waitUntil { player.currentPosition in 15000..17000 }
        pump(300)
        click(activity, R.id.seekPrev10s)
        waitUntil { player.currentPosition in 5000..7000 }
        pump(300)
        click(activity, R.id.seekPrev1m)
        waitUntil { player.currentPosition < 1500 }
        pump(300)
        click(activity, R.id.seekNext1m)
        // +1 min from near 0 passes the 20 s end of the first file, so playback moves on to the
        // second file near its start.
        waitUntil { player.currentMediaItemIndex == 1 && player.isPlaying }
        assertTrue(player.currentPosition < 1500)
        click(activity, R.id.prevSong)
        waitUntil { player.currentMediaItemIndex == 0 }
        click(activity, R.id.nextSong)
        waitUntil { player.currentMediaItemIndex == 1 }
    }

    @Test
    fun wakeLockIsHeldOnlyWhilePlaying() {
        val activity = play(twoFiles, 20)
        // The latest wake lock created is checked across a pause and a resume.
        val wakeLock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(wakeLock.isHeld)
        click(activity, R.id.mediaButton)
        waitUntil { !player.playWhenReady }
        assertFalse(wakeLock.isHeld)
        click(activity, R.id.mediaButton)
        waitUntil { player.isPlaying }
        assertTrue(wakeLock.isHeld)
    }

    @Test
    @Config(shadows = [UnmountedSdCard::class])
    fun sdCardChosenButUnmountedPlaysFromThePrimaryFolder() {
        // On a device an uncaught error on the main thread ends the app; here it is only printed.
        val crashes = mutableListOf<Throwable>()
        // Collects anything thrown on this thread while the book starts. The finally resets the
        // handler so later tests keep the default.
        Thread.currentThread().setUncaughtExceptionHandler { _, e -> crashes += e }
        try { play(twoFiles, 20, "use_sdcard" to "1") } finally { Thread.currentThread().uncaughtExceptionHandler = null }
        assertEquals(emptyList<Throwable>(), crashes)
    }

    @Test
    fun chapterAndSpeedDialogs() {
        val activity = play(twoFiles, 20)
        click(activity, R.id.chapterSel)
        val chapters = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(listOf("01.wav", "02.wav"), (0 until 2).map { chapters.listView.adapter.getItem(it).toString() })
        // Selects position 1 (02.wav); the choice takes effect only with the positive button.
        chapters.listView.performItemClick(null, 1, 1)
        chapters.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { player.currentMediaItemIndex == 1 && player.isPlaying }

        click(activity, R.id.playbackSpeedBtn)
        val speeds = ShadowDialog.getLatestDialog() as AlertDialog
        // Index 11 of the speed list is 1.5; the choice is stored in playback_speed and shown
        // beside the button.
        assertEquals("1.5", speeds.listView.adapter.getItem(11).toString())
        speeds.listView.performItemClick(null, 11, 11)
        speeds.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { player.playbackParameters.speed == 1.5f }
        assertEquals("1.5", setting(UserSettings.playback_speed))
        assertEquals("1.5", text(activity, R.id.playbackSpeedTxt))

        // A player opened for a book that is not in the library offers no chapters.
        activity.navController.navigate(R.id.player, bundleOf("href" to 99, "title" to "Книга 99", "cookie" to ""))
        pump(300)
        assertEquals("Не могу найти аудиокнигу в библиотеке!", ShadowToast.getTextOfLatestToast())
        // Counted before the tap, so an unchanged count shows the chapter button opened no dialog
        // for the missing book.
        val dialogs = ShadowDialog.getShownDialogs().size
        click(activity, R.id.chapterSel)
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun commentsToastAndInfoOpensBookPage() {
        val activity = play(book(1003, "DONE", "c/01.wav"), 20)
        click(activity, R.id.messagesBtn)
        assertEquals("Функционал комментариев пока отключен", ShadowToast.getTextOfLatestToast())
        // The player is the nav host's primary fragment, and the same instance is read after Back,
        // so its subscriber count before and after can be compared.
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val screen = host.childFragmentManager.primaryNavigationFragment as Player
        val subscribed = screen.subscribers.size
        click(activity, R.id.infoBtn)
        assertEquals(R.id.remoteBookFragment, host.navController.currentDestination?.id)
        // Back on the player, its view is made again, with one set of subscriptions.
        activity.onBackPressed()
        pump(300)
        assertEquals(R.id.player, host.navController.currentDestination?.id)
        assertEquals(subscribed, screen.subscribers.size)
    }

    @Test
    fun missingFileShowsPlayerError() {
        // Only the book row is stored and no gone/01.wav is written, so the player shows its
        // source error instead of playing.
        stored(books = listOf(book(9, "DONE", "gone/01.wav")))
        val activity = launch()
        row(activity, "Книга 9").performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "Source error" }
        assertFalse(player.isPlaying)
    }
}
