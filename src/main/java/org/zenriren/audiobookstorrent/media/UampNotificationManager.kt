/*
 * Shows the playback notification through ExoPlayer's PlayerNotificationManager. The
 * notification's title, text and tap action are taken from the media session that the given token
 * identifies. The constructor creates the notification channel before building the manager, and
 * links the manager to the session. The notification appears only after showNotificationForPlayer
 * hands the manager a player. The adapter reads the session's metadata through a
 * MediaControllerCompat, not the player.
 */
package org.zenriren.audiobookstorrent.media

import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerNotificationManager

/**
 * The notification manager is built with this same channel id, so the two must match.
 */
private const val NOW_PLAYING_CHANNEL_ID = "org.zenriren.audiobookstorrent.media.NOW_PLAYING"
/**
 * The fixed id means each update replaces the same notification instead of adding a new one.
 */
private const val NOW_PLAYING_NOTIFICATION_ID = 0xb339

/**
 * The playback notification: ExoPlayer's PlayerNotificationManager, filled from the session's
 * metadata.
 */
class UampNotificationManager(
    context: Context,
    sessionToken: MediaSessionCompat.Token,
    notificationListener: PlayerNotificationManager.NotificationListener
) {

    private val notificationManager: PlayerNotificationManager

    init {
        // The channel is created before any notification uses it. Creating it again with the same
        // id does not add a second channel.
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(NOW_PLAYING_CHANNEL_ID, NotificationManagerCompat.IMPORTANCE_LOW)
                .setName("Воспроизведение")
                .build()
        )
        val mediaController = MediaControllerCompat(context, sessionToken)
        // setMediaSessionToken links the notification to the session so that system media controls
        // act on it.
        notificationManager = PlayerNotificationManager.Builder(context, NOW_PLAYING_NOTIFICATION_ID, NOW_PLAYING_CHANNEL_ID)
            .setMediaDescriptionAdapter(DescriptionAdapter(mediaController))
            .setNotificationListener(notificationListener)
            .build()
            .apply { setMediaSessionToken(sessionToken) }
    }

    fun showNotificationForPlayer(player: Player) {
        notificationManager.setPlayer(player)
    }

    private class DescriptionAdapter(private val controller: MediaControllerCompat) :
        PlayerNotificationManager.MediaDescriptionAdapter {

        /**
         * The title must be non-null, so an empty string is shown while the session has no
         * metadata.
         */
        override fun getCurrentContentTitle(player: Player): CharSequence =
            controller.metadata?.description?.title ?: ""

        override fun getCurrentContentText(player: Player): CharSequence? =
            controller.metadata?.description?.subtitle

        /**
         * Tapping the notification fires the session's activity intent, or does nothing if the
         * session has none.
         */
        override fun createCurrentContentIntent(player: Player): PendingIntent? =
            controller.sessionActivity

        /**
         * Returning null without using the callback means the notification shows no large icon.
         */
        override fun getCurrentLargeIcon(
            player: Player,
            callback: PlayerNotificationManager.BitmapCallback
        ): Bitmap? = null
    }
}
