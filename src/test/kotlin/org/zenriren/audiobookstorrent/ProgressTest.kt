/*
 * Checks, through MediaTest's play, saved and setting helpers, what the app stores about listening
 * progress and how a stored position comes back on start.
 */
package org.zenriren.audiobookstorrent

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.zenriren.audiobookstorrent.common.UserSettings

/** The listening progress is kept while playing and restored when the service starts. */
class ProgressTest : MediaTest() {

    @Test
    fun finishedBookStartsAgainAndProgressIsSavedEvery15s() {
        // A FINISHED book saved at file 1 is expected to restart from the first file at 0 s.
        play(book(8, "FINISHED", "b/01.wav|b/02.wav").copy(currentFile = 1, playingSec = 9000, progress = 100), 20)
        assertEquals(0, player.currentMediaItemIndex)
        assertTrue(player.currentPosition < 1500)
        assertEquals("8", setting(UserSettings.lastplayed))
        waitUntil { saved(8).status == "READING" }
        pump(16_000)
        saved(8).let {
            assertEquals(0L, it.currentFile)
            // With a save every 15 s, at 16 s the stored position is about 15000 ms: (0 + 15/20) /
            // 2 = 37.5 %.
            assertTrue(it.playingSec in 15000..16500)
            assertTrue(it.progress in 37..38)
        }
        // The next file gets its own chain when playback moves on to it.
        pump(20_000)
        saved(8).let {
            // The second file starts at about 20 s and its own save follows 15 s later: (1 +
            // 15/20) / 2 = 87.5 %.
            assertEquals(1L, it.currentFile)
            assertTrue(it.playingSec in 15000..16500)
            assertTrue(it.progress in 87..88)
        }
    }

    @Test
    fun lastPlayedBookIsPreparedNotPlayedOnStart() {
        wav("b/01.wav", 20); wav("b/02.wav", 20)
        stored("lastplayed" to "8", books = listOf(book(8, "READING", "b/01.wav|b/02.wav").copy(currentFile = 1, playingSec = 7000)))
        launch()
        waitUntil { player.mediaItemCount == 2 && player.playbackState == com.google.android.exoplayer2.Player.STATE_READY }
        pump(1000)
        assertEquals(1, player.currentMediaItemIndex)
        // Still exactly 7000 after a further second, so the position is restored but not played
        // on.
        assertEquals(7000, player.currentPosition)
        assertFalse(player.playWhenReady)
    }

    @Test
    fun endOfLastFileMarksBookFinishedAndTapStartsItAgain() {
        // Playback starts 1 s into the last of two 3 s files, so it ends after about 2 s and marks
        // the book FINISHED.
        val activity = play(book(8, "READING", "b/01.wav|b/02.wav").copy(currentFile = 1, playingSec = 1000), 3)
        waitUntil { saved(8).status == "FINISHED" }
        activity.onBackPressedDispatcher.onBackPressed()
        pump(300)
        row(activity, "Книга 8").performClick()
        waitUntil { player.currentMediaItemIndex == 0 && player.isPlaying }
        assertTrue(player.currentPosition < 1500)
        waitUntil { saved(8).status == "READING" }
    }
}
