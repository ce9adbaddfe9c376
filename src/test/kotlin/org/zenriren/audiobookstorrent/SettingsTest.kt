/*
 * Opens the settings screen from the toolbar menu and drives its preferences as a user would. tap
 * finds a preference's row by key, scrolls it into view and clicks it. The local stored helper
 * then waits until the app's repository holds the new value as a string. Preferences that open a
 * dialog are answered through ShadowDialog. The SD-card case runs with the UnmountedSdCard shadow
 * and checks that the service's media source object changes.
 */
package org.zenriren.audiobookstorrent

import android.content.DialogInterface
import android.text.InputType
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.ui.settings.SettingsFragment

/** The settings screen, opened from the menu, stores what the user changes. */
class SettingsTest : UiTest() {

    private fun openSettings(activity: MainActivity): SettingsFragment {
        choose(activity, R.id.action_settings)
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        // The shown destination is the nav host's primary navigation fragment, read after choose
        // has pumped the navigation.
        return host.childFragmentManager.primaryNavigationFragment as SettingsFragment
    }

    /** Taps the preference's row in the settings list. */
    private fun tap(fragment: SettingsFragment, key: String) {
        val list = fragment.listView
        val position = (list.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        // RecyclerView has view holders only for laid-out rows. Without scrolling and pumping
        // first, findViewHolderForAdapterPosition gives null and the !! fails.
        list.scrollToPosition(position)
        pump()
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        pump()
    }

    /**
     * Waits until the repository's settings map holds the value, since the write can land after
     * the click.
     */
    private fun stored(activity: MainActivity, setting: UserSettings, value: String) =
        waitUntil { activity.localLibReprository.settings[setting] == value }

    @Test
    fun menuOpensSettingsAndASwitchChangeIsStored() {
        val activity = launch()
        val settings = openSettings(activity)
        assertEquals("Настройки", activity.supportActionBar!!.title)
        tap(settings, "download_on_add")
        // A tap from the default state stores 0, so the switch starts on. The third test starts
        // from 0 and expects 1.
        stored(activity, UserSettings.download_on_add, "0")
    }

    @Test
    @Config(shadows = [UnmountedSdCard::class])
    fun sdCardSwitchedOnWhileUnmountedRebuildsTheLibrarySource() {
        val activity = launch()
        waitUntil { service.mediaSource != null }
        val before = service.mediaSource
        tap(openSettings(activity), "use_sdcard")
        stored(activity, UserSettings.use_sdcard, "1")
        // Compared by identity: only a newly built source object passes.
        waitUntil { service.mediaSource !== before }
    }

    @Test
    fun storedValuesAreShownAndEachKindOfChangeIsStored() {
        stored("booksort" to "10", "download_on_add" to "0", "listen_port" to "7000")
        val activity = launch()
        val settings = openSettings(activity)
        val booksort = settings.findPreference<ListPreference>("booksort")!!
        val downloadOnAdd = settings.findPreference<SwitchPreferenceCompat>("download_on_add")!!
        // The stored value 10 is shown with the summary for ordering by seeders.
        waitUntil { booksort.summary == "По числу сидов" }
        assertFalse(downloadOnAdd.isChecked)
        assertEquals("7000", settings.findPreference<EditTextPreference>("listen_port")!!.text)
        // One storage volume here: the SD card switch stays disabled.
        assertFalse(settings.findPreference<SwitchPreferenceCompat>("use_sdcard")!!.isEnabled)

        tap(settings, "download_on_add")
        stored(activity, UserSettings.download_on_add, "1")

        tap(settings, "booksort")
        val choice = ShadowDialog.getLatestDialog() as AlertDialog
        // Position 0 in the list stores the value 1, so list positions and stored values differ.
        choice.listView.performItemClick(null, 0, 0)
        pump()
        stored(activity, UserSettings.booksort, "1")

        tap(settings, "listen_port")
        val portDialog = ShadowDialog.getLatestDialog() as AlertDialog
        val port = portDialog.findViewById<EditText>(android.R.id.edit)!!
        // The port field is numeric: TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, port.inputType)
        port.setText("7001")
        portDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        pump()
        stored(activity, UserSettings.listen_port, "7001")
    }
}
