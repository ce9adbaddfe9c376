/*
 * Replaces the service's local library source whenever an emitted book count differs from the
 * count stored on the service, then loads the new source on the service's coroutine scope. The
 * count is stored before the rebuild, so repeated emissions of the same value do nothing.
 */
package org.zenriren.audiobookstorrent.media

import android.util.Log
import io.reactivex.rxjava3.functions.Consumer
import java.io.File
import kotlinx.coroutines.launch
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.media.library.LocalLibSource

class BookCountListener(private val musicService: MusicService, private val extDirs: Array<File>) : Consumer<Int> {

    override fun accept(count: Int) {
        if (count != musicService.booksnumber) {
            musicService.booksnumber = count
            Log.d(TAG, "Book count is changed $count")
            musicService.mediaSource = LocalLibSource(
                musicService.repository,
                if (musicService.repository.settings[UserSettings.use_sdcard] == "0")
                    extDirs[0].path
                else {
                    // When only one volume exists, or the second entry is null, the first
                    // directory is used even though use_sdcard is not "0".
                    if (extDirs.size != 1 && extDirs[1] != null) {
                        extDirs[1].path
                    } else extDirs[0].path
                }
            )
            // Loading runs asynchronously and reads mediaSource when it runs, so a source replaced
            // in the meantime is the one loaded.
            musicService.serviceScope.launch {
                Log.d(TAG, "Load media source")
                musicService.mediaSource?.load()
            }
        }
    }
}
