package org.zenriren.audiobookstorrent.common

import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat

private const val TAG = "MUSIC_SERVICE_CON"

/**
 * A class of empty values that are used as placeholders until the
 * [MusicServiceConnection] can connect and start receiving updates.
 */
val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
    .setState(PlaybackStateCompat.STATE_NONE, 0, 0f)
    .build()
/**
 * Empty media id and zero duration stand for "nothing loaded" until real metadata arrives.
 */
val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
    .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0)
    .build()
