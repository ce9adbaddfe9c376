/*
 * Shortcuts that read MediaMetadataCompat keys, and a builder that turns a list of items into one
 * ExoPlayer playlist. The String getters give null for an absent key. mediaUri and displayIconUri
 * always give a Uri, and the Long getters give 0 for an absent key. toMediaSource reads each
 * item's id and mediaUri through these getters, so items need a media URI for playback to find
 * their files.
 */
package org.zenriren.audiobookstorrent.media.extensions

import android.net.Uri
import android.support.v4.media.MediaMetadataCompat
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DataSource

/**
 * Long key holding the MediaItem flags (browsable or playable) that MusicService hands to browser
 * clients.
 */
const val METADATA_KEY_UAMP_FLAGS = "com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS"

val MediaMetadataCompat.id: String?
    get() = getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)

val MediaMetadataCompat.title: String?
    get() = getString(MediaMetadataCompat.METADATA_KEY_TITLE)

val MediaMetadataCompat.album: String?
    get() = getString(MediaMetadataCompat.METADATA_KEY_ALBUM)

val MediaMetadataCompat.albumArtUri: String?
    get() = getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)

/**
 * An absent media URI is parsed from an empty string instead of returning null.
 */
val MediaMetadataCompat.mediaUri: Uri
    get() = Uri.parse(getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI) ?: "")

val MediaMetadataCompat.displaySubtitle: String?
    get() = getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE)

/**
 * An absent icon gives Uri.EMPTY without parsing anything.
 */
val MediaMetadataCompat.displayIconUri: Uri
    get() = getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI)?.let { Uri.parse(it) } ?: Uri.EMPTY

/**
 * getLong gives 0 for an absent key, so a missing duration, track number or count reads as 0.
 */
val MediaMetadataCompat.duration: Long
    get() = getLong(MediaMetadataCompat.METADATA_KEY_DURATION)

val MediaMetadataCompat.trackNumber: Long
    get() = getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER)

val MediaMetadataCompat.trackCount: Long
    get() = getLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS)

/**
 * One progressive source per item, in list order, each tagged with the item's media id.
 */
fun List<MediaMetadataCompat>.toMediaSource(dataSourceFactory: DataSource.Factory): MediaSource {
    val sourceFactory = ProgressiveMediaSource.Factory(dataSourceFactory)
    val playlist = ConcatenatingMediaSource()
    // Sources join in list order, so window i of the playlist plays item i; an item without an id
    // gets an empty media id and a null tag.
    forEach { item ->
        playlist.addMediaSource(
            sourceFactory.createMediaSource(
                MediaItem.Builder()
                    .setMediaId(item.id ?: "")
                    .setTag(item.id)
                    .setUri(item.mediaUri)
                    .build()
            )
        )
    }
    return playlist
}
