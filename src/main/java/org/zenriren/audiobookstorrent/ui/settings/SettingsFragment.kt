/*
 * Shows the app's settings screen and keeps it in step with settings stored through
 * LocalLibReprository. Preferences come from an XML resource, and once the repository reports it
 * is initialised, the stored values are copied one time into the list, switch and text preferences
 * named by the three key lists. Each of those preferences then gets a change listener that writes
 * the new value back through the repository on the IO dispatcher. The key lists must match both
 * the XML keys and the UserSettings constant names, because valueOf is called on them.
 */
package org.zenriren.audiobookstorrent.ui.settings

import android.os.Bundle
import android.os.Environment
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.UserSettings

private const val TAG = "SETTINGS"

class SettingsFragment : PreferenceFragmentCompat() {

    /**
     * Guards the copy from the repository so it runs only on the first true emission. Later
     * emissions cannot overwrite values the user has already changed on screen.
     */
    private var isInit = false
    private var listPreferencesNames: List<String> =
        listOf("smallseek_time", "longseek_time", "booksort")

    private var switchPreferencesNames: List<String> =
        listOf("zzz_lastminute", "use_sdcard", "download_on_add")

    private var editTextPreferencesNames: List<String> =
        listOf("listen_port")

    /**
     * Built on first use in onCreateView. It needs requireContext, so the fragment must be
     * attached before this is read.
     */
    private val localLibReprository: LocalLibReprository by lazy {
        val localBooksDatabase = LocalBooksDatabase.getDatabase(requireContext(), lifecycleScope)
        LocalLibReprository(localBooksDatabase)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Load the preferences from an XML resource
        setPreferencesFromResource(R.xml.root_preferences, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Results are moved to the main thread because the handler changes preference widgets. A
        // false emission does nothing.
        localLibReprository.isInitSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            run {
                if (it && !isInit) {
                    isInit = true
                    // A stored key found in none of the lists is ignored. A key missing from the
                    // XML gives a null findPreference result and is skipped.
                    localLibReprository.settings.forEach { entry ->
                        if (listPreferencesNames.contains(entry.key.name)) {
                            findPreference<ListPreference>(entry.key.name)?.let { preference ->
                                preference.value = entry.value
                            }
                        }

                        if (switchPreferencesNames.contains(entry.key.name)) {
                            // Only "1" turns the switch on. Any other stored string, including
                            // "0", shows it off.
                            findPreference<SwitchPreferenceCompat>(entry.key.name)?.let { switch ->
                                switch.isChecked =
                                    (entry.value == "1")
                            }
                        }

                        if (editTextPreferencesNames.contains(entry.key.name)) {
                            findPreference<EditTextPreference>(entry.key.name)?.let { text ->
                                text.text = entry.value
                            }
                        }
                    }
                }
            }
        }
        //check for sdcard
        val folders = requireContext().getExternalFilesDirs(Environment.DIRECTORY_MUSIC)
        // getExternalFilesDirs returns one entry per storage volume, so more than one means a
        // secondary volume exists. Otherwise the switch keeps its state from the XML.
        if (folders.size > 1) {
            findPreference<SwitchPreferenceCompat>("use_sdcard")?.let {
                it.isEnabled = true
            }
        }

        listPreferencesNames.forEach { preferenceKey ->
            findPreference<ListPreference>(preferenceKey)?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            // valueOf throws if the key is not a UserSettings constant name. The
                            // cast relies on ListPreference passing a String.
                            localLibReprository.updateSetting(
                                UserSettings.valueOf(preferenceKey), newValue as String
                            )
                        }
                    }
                    // Returning true accepts the change at once, before the repository write has
                    // finished.
                    true
                }
        }
        editTextPreferencesNames.forEach { preferenceKey ->
            findPreference<EditTextPreference>(preferenceKey)?.let { pref ->
                pref.onPreferenceChangeListener =
                    Preference.OnPreferenceChangeListener { _, newValue ->
                        lifecycleScope.launch {
                            withContext(Dispatchers.IO) {
                                localLibReprository.updateSetting(
                                    UserSettings.valueOf(preferenceKey), newValue as String
                                )
                            }
                        }
                        true
                    }
                // Only digits can be typed, but the value still arrives in the listener as a
                // String.
                pref.setOnBindEditTextListener { editText ->
                    editText.inputType = InputType.TYPE_CLASS_NUMBER
                }
            }

        }

        switchPreferencesNames.forEach { preferenceKey ->
            findPreference<SwitchPreferenceCompat>(preferenceKey)?.onPreferenceChangeListener =
                Preference.OnPreferenceChangeListener { _, newValue ->
                    Log.d(TAG, "new value for $preferenceKey = $newValue")
                    lifecycleScope.launch {
                        withContext(Dispatchers.IO) {
                            // The switch's Boolean is stored as "1" or "0", the same encoding the
                            // copy step reads back.
                            localLibReprository.updateSetting(
                                UserSettings.valueOf(preferenceKey),
                                if (newValue as Boolean) "1" else "0"
                            )
                        }
                    }
                    true
                }
        }
        // findPreference already works above because onCreatePreferences builds the hierarchy
        // during onCreate, before this method runs.
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
