/*
 * Keeps a media browser connected to a service and, once connected, a media controller on that
 * service's session. The controller's playback state and metadata go into LiveData fields that
 * start with placeholder values, and isConnected tracks the link. mediaController is only set in
 * onConnected, so transportControls must wait until isConnected is true. getInstance gives out one
 * shared instance.
 */
package org.zenriren.audiobookstorrent.common

import android.content.ComponentName
import android.content.Context
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.lifecycle.MutableLiveData

private const val TAG = "MUSIC_SERVICE_CON"

/**
 * A class of empty values that are used as placeholders until the
 * [MusicServiceConnection] can connect and start receiving updates.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()
/**
 * Used in place of any metadata that has no media ID, so observers never see null.
 */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()

/**
 * The app's one connection to [org.zenriren.audiobookstorrent.media.MusicService]: a media browser
 * client that, once connected, follows the service's session with a media controller.
 */
class MusicServiceConnection(context: Context, serviceComponent: ComponentName) {

    val isConnected = MutableLiveData(false)
    val playbackState = MutableLiveData(EMPTY_PLAYBACK_STATE)
    val nowPlaying = MutableLiveData(NOTHING_PLAYING)

    val rootMediaId: String get() = mediaBrowser.root

    val transportControls: MediaControllerCompat.TransportControls
        get() = mediaController.transportControls

    // The application context is held, not the caller's, because the shared instance outlives any
    // single screen.
    private val appContext = context.applicationContext
    // Reading this before onConnected throws UninitializedPropertyAccessException.
    private lateinit var mediaController: MediaControllerCompat

    private val controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            // A null state becomes EMPTY_PLAYBACK_STATE. postValue passes the value to the main
            // thread, and only the latest pending value is delivered.
            playbackState.postValue(state ?: EMPTY_PLAYBACK_STATE)
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.postValue(
                if (metadata?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null) metadata
                else NOTHING_PLAYING
            )
        }

        override fun onSessionDestroyed() {
            // A destroyed session is handled as a suspension, so isConnected becomes false.
            connectionCallback.onConnectionSuspended()
        }
    }

    // This must stay above mediaBrowser. Property initializers run top to bottom, so if it were
    // moved lower, the browser would be built with a null callback.
    private val connectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            Log.d(TAG, "connected to the media service")
            // Each connect builds a new controller from the session token and registers
            // controllerCallback on it.
            mediaController = MediaControllerCompat(appContext, mediaBrowser.sessionToken).apply {
                registerCallback(controllerCallback)
            }
            isConnected.postValue(true)
        }

        override fun onConnectionSuspended() {
            isConnected.postValue(false)
        }

        override fun onConnectionFailed() {
            Log.w(TAG, "connection to the media service failed")
            isConnected.postValue(false)
        }
    }

    // connect() runs during construction, so this initializer must come after both callbacks.
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(appContext, serviceComponent, connectionCallback, null)
        .apply { connect() }

    companion object {
        @Volatile
        private var instance: MusicServiceConnection? = null

        fun getInstance(context: Context, serviceComponent: ComponentName): MusicServiceConnection =
            instance ?: synchronized(this) {
                instance ?: MusicServiceConnection(context, serviceComponent).also { instance = it }
            }
    }
}
