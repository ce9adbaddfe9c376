/*
 * Subtracts 1000 from the stored zzz_remind on the IO dispatcher, so "60000" becomes "59000"; a
 * missing or non-numeric value throws.
 */
package org.zenriren.audiobookstorrent.media

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.UserSettings

suspend fun MusicService.decrementZzzRemind() {
    withContext(Dispatchers.IO) {
        repository.updateSetting(
            UserSettings.zzz_remind,
            (repository.settings[UserSettings.zzz_remind]!!.toLong()-1000).toString()
        )
    }
}
