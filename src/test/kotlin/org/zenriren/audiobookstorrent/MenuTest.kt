/*
 * Drives the action-bar menu through choose() and menuShows(). Each navigation item must be hidden
 * while its own destination is shown, and the navController must land on the chosen screen. Link
 * items must start ACTION_VIEW intents, which Robolectric's shadow activity records instead of
 * opening.
 */
package org.zenriren.audiobookstorrent

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The action-bar menu. ("Выход" ends the process, and with it the test JVM: not tried here.) */
class MenuTest : UiTest() {

    @Test
    fun menuNavigatesHidesItsCurrentScreenAndOpensLinks() {
        val activity = launch()
        // On the library screen at launch, both the library item and the pro-version item are
        // hidden.
        assertFalse(menuShows(activity, R.id.action_my_lib))
        assertFalse(menuShows(activity, R.id.action_pro_ver))

        choose(activity, R.id.action_settings)
        assertEquals(R.id.settingsFragment, activity.navController.currentDestination?.id)
        assertFalse(menuShows(activity, R.id.action_settings))

        choose(activity, R.id.action_my_lib)
        assertEquals(R.id.FirstFragment, activity.navController.currentDestination?.id)
        // Back on the library screen, the settings item shows again.
        assertTrue(menuShows(activity, R.id.action_settings))

        choose(activity, R.id.action_pda)
        // nextStartedActivity removes the recorded intent, so each read gets the one just started.
        val forum = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, forum.action)
        assertEquals("https://4pda.to/forum/index.php?showtopic=1008685&st=440", forum.dataString)
        choose(activity, R.id.action_support)
        assertEquals("https://donate.example/support", shadowOf(activity).nextStartedActivity.dataString)
    }
}
