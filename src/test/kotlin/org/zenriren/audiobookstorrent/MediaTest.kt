package org.zenriren.audiobookstorrent

import android.content.Context
import android.content.pm.ParceledListSlice
import android.media.AudioTrack
import android.media.session.ISession
import android.media.session.ISessionCallback
import android.media.session.ISessionController
import android.media.session.ISessionControllerCallback
import android.media.session.MediaController
import android.media.session.MediaSession
import android.media.session.MediaSessionManager
import android.media.session.ParcelableListBinder
import android.os.Binder
import android.os.Bundle
import android.os.Process
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import java.io.File
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.nio.ByteOrder
import com.google.android.exoplayer2.ExoPlayer
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowAudioTrack
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.UserSettings

/**
 * The host's part for playback: on a device the system's media session service carries a
 * MediaController's calls to its MediaSession and the session's state back to the controllers.
 * Robolectric has none (its session manager answers with empty proxies and its MediaController
 * shadow keeps the controller apart from the session), so these shadows stand in for that service,
 * and for the device's audio output. Then the helpers the playback tests share.
 */
@Config(shadows = [MediaTest.SessionService::class, MediaTest.DeviceMediaController::class, MediaTest.AudioOutput::class])
abstract class MediaTest : AppTest() {

    /**
     * The device's audio output: a track plays what it was given at its sample rate, on the
     * device's clock (Robolectric's track counts every written frame as played at once).
     */
    @Implements(AudioTrack::class)
    class AudioOutput : ShadowAudioTrack() {
        /**
         * The AudioTrack this shadow stands behind.
         */
        @RealObject
        private lateinit var track: AudioTrack
        /**
         * Frames counted as played up to the last play, pause or flush.
         */
        private var played = 0L
        /**
         * Uptime at the last play, or -1 while not playing.
         */
        private var since = -1L

        /**
         * While playing, this is played plus elapsed time at the sample rate, capped at the frames
         * written so far (the superclass's head). E.g. at 8000 Hz, 250 ms after play from 0 gives
         * 2000 frames, or fewer if fewer were written.
         */
        private fun head(): Long = if (since < 0) played else
            minOf(super.getPlaybackHeadPosition().toLong(), played + (SystemClock.uptimeMillis() - since) * track.sampleRate / 1000)

        @Implementation
        override fun getPlaybackHeadPosition(): Int = head().toInt()

        /** What fits into the track's buffer beside the frames not yet played. */
        private fun room(size: Int): Int =
            minOf(size, (track.bufferSizeInFrames - super.getPlaybackHeadPosition() + head()).toInt().coerceAtLeast(0) * track.channelCount * 2)

        /**
         * A write takes only what fits, so the player waits on the clock as on a device instead of
         * handing over the whole file at once.
         */
        @Implementation
        override fun native_write_byte(data: ByteArray, offset: Int, size: Int, format: Int, blocking: Boolean): Int =
            super.native_write_byte(data, offset, room(size), format, blocking)

        @Implementation
        override fun native_write_native_bytes(data: ByteBuffer, position: Int, size: Int, format: Int, blocking: Boolean): Int =
            super.native_write_native_bytes(data, position, room(size), format, blocking)

        /**
         * head() is read before since is reset, so time already played is not lost.
         */
        @Implementation
        override fun play() {
            super.play()
            played = head()
            since = SystemClock.uptimeMillis()
        }

        /**
         * Freezes the position first, then runs AudioTrack's own pause directly, past this shadow.
         */
        @Implementation
        protected fun pause() {
            played = head()
            since = -1
            Shadow.directlyOn<Unit, AudioTrack>(track, AudioTrack::class.java, "pause")
        }

        /**
         * The head restarts at 0. If playing, the clock restarts now so time before the flush is
         * not counted again.
         */
        @Implementation
        override fun flush() {
            super.flush()
            played = 0
            if (since >= 0) since = SystemClock.uptimeMillis()
        }
    }

    /** MediaController as on a device: everything through its session's binder. */
    @Implements(MediaController::class)
    class DeviceMediaController

    /** The system's media session service: one record per session, in this process. */
    @Implements(MediaSessionManager::class)
    class SessionService {
        /**
         * Replaces the real constructor. Nothing is set up, since createSession keeps no state
         * here.
         */
        @Implementation
        protected fun __constructor__(context: Context) {}

        /**
         * Every new session gets its own record and talks to that record's ISession proxy.
         */
        @Implementation
        protected fun createSession(callback: MediaSession.CallbackStub, tag: String, info: Bundle?): ISession =
            SessionRecord(callback, tag).session
    }

    private class SessionRecord(val callback: ISessionCallback, val tag: String) {
        val controllers = mutableListOf<ISessionControllerCallback>()
        /**
         * Keyed by the getter's name without "get" (e.g. "Metadata"). The session's setters write
         * the same keys, so controllers read back what was set.
         */
        val state = mutableMapOf<String, Any?>()
        /**
         * Both proxies answer asBinder with this one binder.
         */
        val binder = Binder()

        /**
         * Iterates a copy, so a callback that unregisters while being notified does not change the
         * list under the loop.
         */
        fun notify(call: ISessionControllerCallback.() -> Unit) = controllers.toList().forEach(call)

        val controller: ISessionController = proxy(ISessionController::class.java) { method, args ->
            when (method.name) {
                "registerCallback" -> controllers += args[1] as ISessionControllerCallback
                "unregisterCallback" -> controllers.removeAll { it.asBinder() == (args[0] as ISessionControllerCallback).asBinder() }
                "getPackageName" -> "org.zenriren.audiobookstorrent"
                "getTag" -> tag
                "getMetadata", "getPlaybackState", "getExtras", "getQueueTitle", "getLaunchPendingIntent", "getFlags", "getRatingType" ->
                    state[method.name.removePrefix("get")]
                "getQueue" -> (state["Queue"] as List<*>?)?.let { ParceledListSlice(it.map { item -> item as MediaSession.QueueItem }) }
                else -> {
                    // A transport call goes to the session's callback, e.g. playFromMediaId → onPlayFromMediaId.
                    val name = when (method.name) {
                        "sendCommand" -> "onCommand"
                        "sendCustomAction" -> "onCustomAction"
                        "skipToQueueItem" -> "onSkipToTrack"
                        else -> "on" + method.name.replaceFirstChar { it.uppercase() }
                    }
                    // The session callback takes the caller's first argument, then this process's
                    // pid and uid, then the rest, so it has two more parameters than the
                    // controller call. A call with no matching method is dropped.
                    ISessionCallback::class.java.methods.firstOrNull { it.name == name && it.parameterCount == args.size + 2 }
                        ?.invoke(callback, args[0], Process.myPid(), Process.myUid(), *args.drop(1).toTypedArray())
                }
            }
        }

        val session: ISession = proxy(ISession::class.java) { method, args ->
            when (method.name) {
                "getController" -> controller
                "setMetadata" -> { state["Metadata"] = args[0]; notify { onMetadataChanged(args[0] as android.media.MediaMetadata?) } }
                "setPlaybackState" -> { state["PlaybackState"] = args[0]; notify { onPlaybackStateChanged(args[0] as android.media.session.PlaybackState?) } }
                "resetQueue" -> { state["Queue"] = null; notify { onQueueChanged(null) } }
                "getBinderForSetQueue" -> ParcelableListBinder(MediaSession.QueueItem::class.java) { queue ->
                    state["Queue"] = queue
                    // The queue arrives through a binder instead of as an argument. getQueue wraps
                    // the stored list again.
                    notify { onQueueChanged(ParceledListSlice(queue)) }
                }
                "setExtras" -> { state["Extras"] = args[0]; notify { onExtrasChanged(args[0] as Bundle?) } }
                "setQueueTitle" -> { state["QueueTitle"] = args[0]; notify { onQueueTitleChanged(args[0] as CharSequence?) } }
                "sendEvent" -> notify { onEvent(args[0] as String, args[1] as Bundle?) }
                "setLaunchPendingIntent" -> state["LaunchPendingIntent"] = args[0]
                "setFlags" -> state["Flags"] = (args[0] as Int).toLong()
                "setRatingType" -> state["RatingType"] = args[0]
                "destroySession" -> notify { onSessionDestroyed() }
                else -> null
            }
        }

        /**
         * A Java proxy throws when a method with a primitive return type gets null back. So when
         * the handler has no value, boolean, int and long calls get false or 0.
         */
        private fun <T> proxy(type: Class<T>, handle: (Method, Array<Any?>) -> Any?): T =
            type.cast(Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                val result = if (method.name == "asBinder") binder else handle(method, args ?: emptyArray())
                when (method.returnType) {
                    Void.TYPE -> null
                    java.lang.Boolean.TYPE -> result as? Boolean ?: false
                    Integer.TYPE -> result as? Int ?: 0
                    java.lang.Long.TYPE -> result as? Long ?: 0L
                    else -> result
                }
            })
    }

    /** A mono 8 kHz 16-bit PCM WAV of [seconds] of silence, at [name] in the music folder. */
    protected fun wav(name: String, seconds: Int) {
        // Bytes of sound: 8000 samples a second × 2 bytes. E.g. 3 seconds gives 48000 bytes.
        val data = 8000 * 2 * seconds
        // A 44-byte RIFF header: file size 36 + data, a 16-byte fmt chunk, format 1 (PCM), 1
        // channel, 8000 Hz, 16000 bytes a second, 2-byte frames, 16 bits.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        // The zero samples after the header are silence.
        File(musicDir, name).apply { parentFile!!.mkdirs() }.writeBytes(header.array() + ByteArray(data))
    }

    /** A downloaded [book] whose files last [seconds] each, tapped in the library: the player screen. */
    protected fun play(book: LocalBook, seconds: Int, vararg settings: Pair<String, String>): MainActivity {
        book.fileNames.split("|").forEach { wav(it, seconds) }
        stored(*settings, books = listOf(book))
        val activity = launch()
        // The row is found by the part of the title before " [".
        row(activity, book.title.substringBefore("[").trim()).performClick()
        // Returns only once playback has started.
        waitUntil { service.currentPlayer.isPlaying }
        pump(300)
        return activity
    }

    protected val player: ExoPlayer get() = service.currentPlayer

    /** The book's row as the service last saw it. */
    protected fun saved(href: Long): LocalBook = service.repository.localBooks.first { it.href == href }

    protected fun setting(name: UserSettings): String? = service.repository.settings[name]

    protected fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        pump(300)
    }

    protected fun text(activity: MainActivity, id: Int): String = activity.findViewById<TextView>(id).text.toString()
}
