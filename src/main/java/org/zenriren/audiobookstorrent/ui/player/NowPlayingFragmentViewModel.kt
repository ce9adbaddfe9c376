/*
 * Turns the service connection's LiveData into three values the player screen observes.
 * initConnection registers one observer on both playbackState and nowPlaying, and each change
 * rebuilds the metadata and the play/pause icon in updateState. Separately, a main-thread Handler
 * reposts positionPoll every 200 ms from construction until onCleared, estimating the position
 * from the latest playback state. Before initConnection the poll only reschedules itself.
 */
package org.zenriren.audiobookstorrent.ui.player

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.EMPTY_PLAYBACK_STATE
import org.zenriren.audiobookstorrent.common.MusicServiceConnection
import org.zenriren.audiobookstorrent.common.NOTHING_PLAYING
import org.zenriren.audiobookstorrent.media.extensions.displayIconUri
import org.zenriren.audiobookstorrent.media.extensions.displaySubtitle
import org.zenriren.audiobookstorrent.media.extensions.duration
import org.zenriren.audiobookstorrent.media.extensions.id
import org.zenriren.audiobookstorrent.media.extensions.trackCount
import org.zenriren.audiobookstorrent.media.extensions.trackNumber

private const val POSITION_UPDATE_INTERVAL_MILLIS = 200L

/**
 * What the player screen shows of the service's session: the playing item, its position and the
 * play/pause icon.
 */
class NowPlayingFragmentViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The playing file: [id] is "<href>-<file index>", [trackNumber] that index and [trackCount]
     * the book's file count.
     */
    data class NowPlayingMetadata(
        val id: String,
        val albumArtUri: Uri,
        val subtitle: String?,
        val duration: Long,
        val trackNumber: Long,
        val trackCount: Long
    ) {
        companion object {
            /**
             * Milliseconds as "m:ss", e.g. 125000 gives "2:05"; an unknown (negative) time gives "0:00".
             */
            fun timestampToMSS(context: Context, position: Long): String {
                // Negative times clamp to 0 and the rest truncates to whole seconds, e.g. 125999
                // ms gives 125 s.
                val seconds = position.coerceAtLeast(0) / 1000
                // Minutes do not roll into hours: 3725000 ms gives "62:05".
                return "%d:%02d".format(seconds / 60, seconds % 60)
            }
        }
    }

    /**
     * Null until initConnection; each reader checks it first.
     */
    var musicServiceConnection: MusicServiceConnection? = null

    /**
     * No initial value: observers receive nothing until the first item with a non-empty id
     * arrives.
     */
    val mediaMetadata = MutableLiveData<NowPlayingMetadata>()
    val mediaPosition = MutableLiveData(0L)
    val mediaButtonRes = MutableLiveData<Int>(R.drawable.ic_play_arrow_black_24dp)

    /**
     * One observer for both sources: a change to either rebuilds all state from their current
     * values.
     */
    private val sessionObserver = Observer<Any> { updateState() }

    /**
     * Main looper, because LiveData.value may only be set on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val positionPoll = object : Runnable {
        override fun run() {
            musicServiceConnection?.playbackState?.value?.let { state ->
                val position = currentPosition(state)
                // Set only on change, so observers are not woken on every poll while paused.
                if (mediaPosition.value != position) mediaPosition.value = position
            }
            // Reposts itself unconditionally; only removeCallbacks in onCleared ends the loop.
            handler.postDelayed(this, POSITION_UPDATE_INTERVAL_MILLIS)
        }
    }

    init {
        handler.postDelayed(positionPoll, POSITION_UPDATE_INTERVAL_MILLIS)
    }

    fun initConnection(connection: MusicServiceConnection) {
        musicServiceConnection = connection
        // observeForever needs no lifecycle owner, so these observers stay until onCleared removes
        // them. A source that already holds a value calls updateState at once.
        connection.playbackState.observeForever(sessionObserver)
        connection.nowPlaying.observeForever(sessionObserver)
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the poll; otherwise the Handler would keep running it for this cleared view model.
        handler.removeCallbacks(positionPoll)
        musicServiceConnection?.let {
            it.playbackState.removeObserver(sessionObserver)
            it.nowPlaying.removeObserver(sessionObserver)
        }
    }

    private fun updateState() {
        val connection = musicServiceConnection ?: return
        // Absent values fall back to the shared empty state and placeholder item.
        val state = connection.playbackState.value ?: EMPTY_PLAYBACK_STATE
        val metadata: MediaMetadataCompat = connection.nowPlaying.value ?: NOTHING_PLAYING
        val id = metadata.id
        // An item whose id is null or empty leaves the last metadata in place rather than clearing
        // it.
        if (!id.isNullOrEmpty()) {
            mediaMetadata.value = NowPlayingMetadata(
                id,
                metadata.displayIconUri,
                metadata.displaySubtitle,
                metadata.duration,
                metadata.trackNumber,
                metadata.trackCount
            )
        }
        // Buffering counts as playing, so the button shows pause while playback waits for data.
        mediaButtonRes.value =
            if (state.state == PlaybackStateCompat.STATE_PLAYING ||
                state.state == PlaybackStateCompat.STATE_BUFFERING
            ) R.drawable.ic_pause_black_24dp
            else R.drawable.ic_play_arrow_black_24dp
    }

    /**
     * The session reports its position at state changes; while playing, the time since then is
     * added at the playback speed.
     */
    private fun currentPosition(state: PlaybackStateCompat): Long =
        if (state.state == PlaybackStateCompat.STATE_PLAYING) {
            // e.g. position 10000 ms last updated 1500 ms ago gives 11500 at speed 1.0 and 13000
            // at speed 2.0.
            val elapsed = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
            state.position + (elapsed * state.playbackSpeed).toLong()
        } else {
            // Other states return the stored position as is.
            state.position
        }
}
