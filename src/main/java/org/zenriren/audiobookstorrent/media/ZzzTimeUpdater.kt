/*
 * Sets zzz_remind to zzz_time times 60000, so "15" gives "900000"; an unset zzz_time changes
 * nothing.
 */
package org.zenriren.audiobookstorrent.media

import org.zenriren.audiobookstorrent.common.UserSettings

fun MusicService.applyZzzTime() {
    repository.settings[UserSettings.zzz_time]?.let {
        repository.updateSetting(
            UserSettings.zzz_remind,
            (it.toInt()*60000).toString())
    }
}
