package org.zenriren.audiobookstorrent.utils

import android.content.ComponentName
import android.content.Context
import org.zenriren.audiobookstorrent.common.MusicServiceConnection
import org.zenriren.audiobookstorrent.media.MusicService

/**
 * Hands the fragments the objects they share with the rest of the app.
 */
object InjectorUtils {
    /**
     * Fragments get the connection through here. The ComponentName names MusicService in this
     * app's own package.
     */
    fun provideMusicServiceConnection(context: Context): MusicServiceConnection =
        MusicServiceConnection.getInstance(context, ComponentName(context, MusicService::class.java))
}
