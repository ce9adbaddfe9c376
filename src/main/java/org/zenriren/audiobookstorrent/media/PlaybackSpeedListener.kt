/*
 * Applies a speed setting to the service's current player, parsing the value as a float and
 * replacing the parameters only when the speed differs.
 */
package org.zenriren.audiobookstorrent.media

import android.util.Log
import com.google.android.exoplayer2.PlaybackParameters
import io.reactivex.rxjava3.functions.Consumer
import org.zenriren.audiobookstorrent.common.Setting

class PlaybackSpeedListener(private val musicService: MusicService) : Consumer<Setting>{
    override fun accept(setting: Setting) {
        // A non-numeric value makes toFloat throw NumberFormatException.
        if (musicService.currentPlayer.playbackParameters.speed != setting.value.toFloat()) {
            Log.d(TAG, "Changing playback speed")
            musicService.currentPlayer.playbackParameters = PlaybackParameters(setting.value.toFloat())
        }
    }
}
