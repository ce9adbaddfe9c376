package org.zenriren.audiobookstorrent.media

import android.os.Environment
import android.util.Log
import io.reactivex.rxjava3.functions.Consumer
import kotlinx.coroutines.launch
import org.zenriren.audiobookstorrent.common.Setting
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.media.library.LocalLibSource

class UseSdcardListener(private val musicService: MusicService) : Consumer<Setting> {
    // The value the source was built for; the repository's own subscription may already have put
    // the new value in its settings by the time this one runs.
    private var useSdcard = musicService.repository.settings[UserSettings.use_sdcard]
    override fun accept(setting: Setting) {
        // Only a real change rebuilds the source, so re-emitting the stored value does nothing.
        if (useSdcard != setting.value) {
            useSdcard = setting.value
            Log.d(TAG, "change use sdcard ${musicService.repository.settings[UserSettings.use_sdcard]} => ${setting.value}")
            val extDirs = musicService.applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)
            // "0" selects the first music dir; any other value selects the second, falling back to
            // the first when only one volume exists or the second is unmounted (null).
            musicService.mediaSource = LocalLibSource(
                musicService.repository,
                if (setting.value == "0")
                    extDirs[0].path
                else {
                    if (extDirs.size != 1 && extDirs[1] != null) {
                        extDirs[1].path
                    } else extDirs[0].path
                }
            )
            // Loading runs in the service scope, so accept returns without waiting for it.
            musicService.serviceScope.launch {
                musicService.mediaSource?.load()
            }
        }
    }
}
