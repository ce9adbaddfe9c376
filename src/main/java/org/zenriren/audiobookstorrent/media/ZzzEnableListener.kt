/*
 * Switches the zzz feature from a setting. "1" posts updateZzzRemind after 1000 ms, sets
 * zzzEnabled and registers the service for sensor events. Any other value removes the pending
 * callback, clears the flag and unregisters the service.
 */
package org.zenriren.audiobookstorrent.media

import android.hardware.SensorManager
import android.util.Log
import io.reactivex.rxjava3.functions.Consumer
import org.zenriren.audiobookstorrent.common.Setting

class ZzzEnableListener(private val musicService: MusicService) : Consumer<Setting> {

    override fun accept(setting: Setting) {
        Log.d(TAG, "Changing zzz enable to ${setting.value}")
        if (setting.value == "1") {
            // The zzzEnabled check keeps a repeated "1" from posting the callback twice or
            // registering again.
            if (!musicService.zzzEnabled) {
                musicService.zzzHandler.postDelayed(musicService.updateZzzRemind, 1000)
                musicService.zzzEnabled = true
                musicService.sensorManager.registerListener(
                    musicService,
                    musicService.sensor,
                    SensorManager.SENSOR_DELAY_NORMAL
                )
            }
        } else {
            musicService.zzzHandler.removeCallbacks(musicService.updateZzzRemind)
            musicService.zzzEnabled = false
            musicService.sensorManager.unregisterListener(musicService)
        }
    }
}
