/*
 * Runs a media browser service that plays local audiobook files through ExoPlayer, publishes them
 * to controllers through a MediaSessionCompat, saves listening progress and runs a sleep timer.
 * onCreate builds the session, notification manager, connector and player, then waits for the
 * repository's init subject to emit true. At that point it creates and loads a LocalLibSource,
 * restores the last played book and subscribes listeners to settings. Browse and prepare requests
 * wait on the source's whenReady; preparePlaylist swaps the player's items, and player messages
 * from createMessage save book progress every 15 seconds of playback. currentPlaylistItems,
 * currentPlayer and mediaSource are shared by the callbacks and by coroutines on the main-thread
 * serviceScope.
 */
package org.zenriren.audiobookstorrent.media

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.media.MediaBrowserServiceCompat

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.ext.cast.CastPlayer
import com.google.android.exoplayer2.ext.mediasession.MediaSessionConnector
import com.google.android.exoplayer2.ext.mediasession.TimelineQueueNavigator
import com.google.android.exoplayer2.ui.PlayerNotificationManager
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.media.extensions.toMediaSource
import org.zenriren.audiobookstorrent.media.library.BROWSABLE_ROOT
import org.zenriren.audiobookstorrent.media.library.BrowseTree
import org.zenriren.audiobookstorrent.media.library.LocalLibSource
import org.zenriren.audiobookstorrent.media.library.MusicSource

internal const val TAG = "MusicService"

/**
 * Session event sent to controllers when the media source reports a failed initialization, both
 * from onLoadChildren and onPrepareFromMediaId.
 */
const val NETWORK_FAILURE = "org.zenriren.audiobookstorrent.media.session.NETWORK_FAILURE"

/**
 * Metadata key whose long value becomes the MediaItem flags in onLoadChildren; a missing key reads
 * as 0, giving an item with no flags.
 */
private const val METADATA_KEY_UAMP_FLAGS = "com.example.android.uamp.media.METADATA_KEY_UAMP_FLAGS"

/**
 * Also a SensorEventListener, so movement reported by the sensor can restore volume and reapply
 * the sleep time.
 */
open class MusicService : MediaBrowserServiceCompat(), SensorEventListener {

    private var wakeLock: PowerManager.WakeLock? = null
    protected lateinit var mediaSession: MediaSessionCompat
    protected lateinit var mediaSessionConnector: MediaSessionConnector

    /**
     * A SupervisorJob keeps one failing coroutine from cancelling the others; onDestroy cancels
     * it, which ends every coroutine launched on serviceScope.
     */
    private val serviceJob = SupervisorJob()
    internal val serviceScope = CoroutineScope(Dispatchers.Main + serviceJob)

    private var bookCnt : LiveData<Int>? = null

    /**
     * Set once an ongoing notification has promoted the service to the foreground and cleared when
     * the notification is cancelled, so startForeground is not repeated.
     */
    private var isForegroundService = false

    /**
     * The list last passed to preparePlaylist, indexed by the player's window index in the queue
     * navigator, the player listener and createMessage, so window i must be item i. Empty until
     * the first prepare.
     */
    private var currentPlaylistItems: List<MediaMetadataCompat> = emptyList()

    private val dataSourceFactory: DefaultDataSource.Factory by lazy {
        DefaultDataSource.Factory(/* context= */ this)
    }

    var browseTree: BrowseTree? = null

    internal var mediaSource: MusicSource? = null



    /**
     * Lazy: the first access in onCreate opens the database with serviceScope.
     */
    internal val repository: LocalLibReprository by lazy {
        val database = LocalBooksDatabase.getDatabase(applicationContext, serviceScope)
        LocalLibReprository(database)

    }

    private val uAmpAudioAttributes = AudioAttributes.Builder()
            .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
            .setUsage(C.USAGE_MEDIA)
            .build()


    /**
     * Lazy, so it is first built in onCreate, after playerListener below has been initialized in
     * declaration order. Passing true with the attributes lets ExoPlayer manage audio focus, and
     * the noisy flag pauses playback when audio output becomes noisy, for example when headphones
     * are unplugged.
     */
    private val exoPlayer: ExoPlayer by lazy {
        ExoPlayer.Builder(this).build().apply {
            setAudioAttributes(uAmpAudioAttributes, true)
            setHandleAudioBecomingNoisy(true)
            addListener(playerListener)
        }
    }

    private val playerListener = PlayerEventListener()

    private var castPlayer: CastPlayer? = null

    /**
     * Set to exoPlayer in onCreate; preparePlaylist loads media only while it is exoPlayer.
     */
    internal lateinit var currentPlayer: ExoPlayer

    /**
     * True only when Play services reports SUCCESS and getting the shared CastContext does not
     * throw; any exception is printed and turns the result false.
     */
    fun isCastApiAvailable(): Boolean {

                val result = GoogleApiAvailability.getInstance()
                    .isGooglePlayServicesAvailable(this);
                var castApiAvailable = ConnectionResult.SUCCESS == result;
                try {
                    CastContext.getSharedInstance(this)
                } catch (e: Exception) {
                    e.printStackTrace();
                    castApiAvailable = false;
                }
                return castApiAvailable;
    }

    override fun onCreate() {
        super.onCreate()

        Log.d(TAG, "Media service crated")

        // Opens the app's launch activity from the session; when the package has no launch intent
        // this is null and the session gets no activity.
        val sessionActivityPendingIntent =
            packageManager?.getLaunchIntentForPackage(packageName)?.let { sessionIntent ->
                PendingIntent.getActivity(this, 0, sessionIntent, PendingIntent.FLAG_IMMUTABLE)
            }
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        // A partial wake lock keeps the CPU running while the player plays (held and released in
        // PlayerEventListener); onDestroy releases it.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
            "AudiobooksTorrent::MyWakelockTag").apply {
            // Not reference counted, so one release undoes any number of acquires;
            // onPlayerStateChanged acquires on every ready or buffering callback.
            setReferenceCounted(false)
        }




        // Created before the notification manager and connector because both need its token.
        mediaSession = MediaSessionCompat(this, "MusicService")


        Log.d(TAG, "Set session activity")

        mediaSession.setSessionActivity(sessionActivityPendingIntent)

        mediaSession.isActive = true

        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)


        // Publishes the session token to the browser service so connecting clients can reach this
        // session.
        sessionToken = mediaSession.sessionToken

        notificationManager = UampNotificationManager(
                this,
                mediaSession.sessionToken,
                PlayerNotificationListener()
        )

        // The connector turns session commands into player calls: the preparer handles
        // prepare-from-media-id and search, and the navigator publishes the queue from
        // currentPlaylistItems.
        mediaSessionConnector = MediaSessionConnector(mediaSession)

        mediaSessionConnector.setPlaybackPreparer(UampPlaybackPreparer())
        mediaSessionConnector.setQueueNavigator(UampQueueNavigator(mediaSession))
        // Begin by playing from the local exoplayer.
        currentPlayer = exoPlayer
        mediaSessionConnector.setPlayer(currentPlayer)

        // Main-thread handler that runs the updateZzzRemind ticks.
        zzzHandler = Handler(Looper.getMainLooper())


        // Emissions are handled on the main thread; isInizialized makes the setup below run only
        // the first time the subject emits true.
        repository.isInitSubject.observeOn(AndroidSchedulers.mainThread()).subscribe {
            Log.d(TAG, "is Init subject = " + it)

            if ((it) && (isInizialized==false)){
                Log.d(TAG, "START service initialisation")
                isInizialized = true
                // Index 0 is the primary external music folder; later entries are other storage
                // volumes and may be null when unavailable.
                val app_folders = applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)


                // Replaces any source onLoadChildren created earlier with a new one over the
                // chosen folder.
                mediaSource = LocalLibSource(
                        repository,
                        app_folders.let {
                            // Any value other than "0", including a missing setting, selects the
                            // second external music folder when more than one exists and it is
                            // mounted (not null); otherwise the first is used.
                            if (repository.settings[UserSettings.use_sdcard] != "0") {

                                if (app_folders.size != 1 && app_folders[1] != null) {
                                    app_folders[1].path
                                } else {
                                    it[0].path
                                }

                            } else {
                                app_folders[0].path
                            }

                        }
                )


                // Loads on the main dispatcher; whenReady callers in onLoadChildren and the
                // preparer wait for it.
                serviceScope.launch { mediaSource?.load() }

                // The setting holds a book href as text; toLong throws NumberFormatException on a
                // non-numeric value.
                if (!repository.settings[UserSettings.lastplayed].isNullOrEmpty()) {
                    Log.d(TAG, "I have last played = " + repository.settings[UserSettings.lastplayed])
                    val last_played = repository.localBooks.firstOrNull {
                        it.href ==
                            repository.settings[UserSettings.lastplayed]!!.toLong()
                    }
                    Log.d(TAG, "Last playerd " + last_played)
                    // Media ids are "<href>-<currentFile>", so book 42 on file 3 matches "42-3";
                    // when the current item already has that id, nothing is restored.
                    if (last_played != null) {
                        /*
                        If Last played is not currently playing restore it to player
                         */
                        if  (!currentPlaylistItems.isEmpty() &&((currentPlaylistItems[currentPlayer.currentWindowIndex].getString(
                                    MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == last_played.href.toString()+"-"+last_played.currentFile)) ){

                        }else{
                            serviceScope.launch { restoreLastPlayed(last_played) }

                            }
                        }

                }

                // Each listener gets this service; only the playback speed stream is moved to the
                // main thread, the others run on whatever thread their subject emits on.
                repository.getUserSettingLive(UserSettings.use_sdcard).subscribe(UseSdcardListener(this))
                repository.booksReadyCntSubject.subscribe(BookCountListener(this, app_folders))
                repository.getUserSettingLive(UserSettings.zzz_enable).subscribe(ZzzEnableListener(this))


                repository.getUserSettingLive(UserSettings.playback_speed)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe (PlaybackSpeedListener(this))

            }
        }

    }

    /**
     * When the task is removed, playback stops and the player is emptied, but the service itself
     * is not stopped here.
     */
    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)
        Log.d(TAG, "On task removed")
        currentPlayer.stop()
        currentPlayer.clearMediaItems()
    }

    /**
     * Releases the session first, then cancels coroutines so none touch the player after it is
     * released.
     */
    override fun onDestroy() {
        mediaSession.run {
            isActive = false
            release()
        }
        Log.d(TAG, "Destory")


        // Cancel coroutines when the service is going away.
        serviceJob.cancel()
        // Free ExoPlayer resources.
        exoPlayer.removeListener(playerListener)
        exoPlayer.release()

        wakeLock?.release()
    }

    /**
     * Accepts every client and always returns the BROWSABLE_ROOT id with no extras.
     */
    override fun onGetRoot(
            clientPackageName: String,
            clientUid: Int,
            rootHints: Bundle?
    ): BrowserRoot? {
        Log.d(TAG, "On get root")
        return MediaBrowserServiceCompat.BrowserRoot(BROWSABLE_ROOT, null)
    }

    /**
     * Returns (via the [result] parameter) a list of [MediaItem]s that are child
     * items of the provided [parentMediaId]. See [BrowseTree] for more details on
     * how this is build/more details about the relationships.
     */
    override fun onLoadChildren(
            parentMediaId: String,
            result: Result<MutableList<MediaBrowserCompat.MediaItem>>
    ) {

        // A browser can connect before the init subject fires; then a source is built here with
        // the same folder rule as onCreate and loading starts. Creation errors are only logged.
        Log.d(TAG, "ON load children parentMediaId =  " + parentMediaId)
        if (mediaSource == null) {

            try {


            val app_folders = applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)

            mediaSource = LocalLibSource(
                repository,
                app_folders.let {
                    if (repository.settings[UserSettings.use_sdcard] != "0") {

                        if (app_folders.size != 1 && app_folders[1] != null) {
                            app_folders[1].path
                        } else {
                            it[0].path
                        }

                    } else {
                        app_folders[0].path
                    }

                }
            )

                serviceScope.launch {

                    Log.d(TAG, "Load media source")

                    mediaSource?.load()
                }
            } catch(e: Exception) {
                Log.d(TAG, "Error " + e)
            }

        }


        // If the media source is ready, the results will be set synchronously 
        // The tree is built from the source that is ready: the field may be replaced by then.
        val source = mediaSource!!
        // whenReady returns true when the source was ready and the callback already ran; otherwise
        // the result is detached and sent later from the callback. The BrowseTree is rebuilt on
        // every call, and an unknown parent id yields a null list.
        if (!source.whenReady { successfullyInitialized ->
                if (successfullyInitialized) {

                    Log.d(TAG, "Sucessefuly inizilesed")

                    browseTree = BrowseTree(applicationContext, source)
                    val children = browseTree!![parentMediaId]?.map { item ->
                        MediaBrowserCompat.MediaItem(item.description, item.getLong(METADATA_KEY_UAMP_FLAGS).toInt())
                    }

                    Log.d(TAG, "Send result " + children)
                    try {
                        // The mapped list is cast to the mutable type the result expects;
                        // exceptions from sending, such as a result already sent, are logged and
                        // dropped.
                        result.sendResult(children as MutableList<MediaBrowserCompat.MediaItem>?)
                    } catch (e : Exception){
                        Log.d(TAG, "Error: " + e)
                    }
                } else {

                    Log.d(TAG, "Network failure")

                    // Controllers get NETWORK_FAILURE and the browser gets a null result, which
                    // marks the load as failed.
                    mediaSession.sendSessionEvent(NETWORK_FAILURE, null)
                    result.sendResult(null)
                }
            }) {
            // If the mediaSource is not ready, the results will be set asynchronously. Detach
            // it so that we can provide the results later.
            result.detach()
        }


    }



    /**
     * Load the supplied list of songs and the song to play into the current player.
     */
    internal fun preparePlaylist(
            metadataList: List<MediaMetadataCompat>,
            itemToPlay: MediaMetadataCompat?,
            playWhenReady: Boolean,
            playbackStartPositionMs: Long
    ) {
        Log.d(TAG,"prepare Play list media list")
        metadataList.forEach {
            Log.d(TAG,"list item " + it.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) + " - " +
                    it.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER))
        }
        // With no itemToPlay, playback starts at window 0; indexOf gives -1 when the item is not
        // in the list.
        val initialWindowIndex = if (itemToPlay == null) 0 else metadataList.indexOf(itemToPlay)
        // Stored before the player is reset so the queue navigator indexes the new list.
        currentPlaylistItems = metadataList

        // playWhenReady is set first; stop and clearMediaItems then drop the old items so the new
        // source fully replaces them.
        currentPlayer.playWhenReady = playWhenReady
        currentPlayer.stop()
        currentPlayer.clearMediaItems()

        // Only the local player is loaded; any other current player is left stopped and empty.
        if (currentPlayer == exoPlayer) {


            // One media source is built from the whole list, in list order, so window indexes line
            // up with currentPlaylistItems.
            val mediaSource = metadataList.toMediaSource(dataSourceFactory)
            Log.d(TAG, "media sourse = " + mediaSource)
            exoPlayer.setMediaSource(mediaSource)
            // prepare comes before the seek; seek exceptions are logged, not rethrown.
            exoPlayer.prepare()
            try {
                exoPlayer.seekTo(initialWindowIndex, playbackStartPositionMs)
            }  catch (e: Exception){
                Log.e(TAG, "seek error " + e.message)
            }
        }
    }


    /**
     * Last reading that counted as movement; it is replaced only when movement passes the
     * threshold, so slow drift adds up against it.
     */
    private var prevEvent : MutableList<Float>? = null
    private var zzzlastminute = false


    /**
     * The first event only stores the baseline.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if(prevEvent == null){
            prevEvent = mutableListOf(event.values[0],event.values[1],event.values[2])
        } else {
            // Sum of absolute changes on the three axes: from (0, 0, 9.8) to (1, 2, 9.8) gives
            // 3.0, which does not trigger, while (1, 2.5, 9.8) gives 3.5, which does.
            val eventDiff =
                abs(prevEvent!![0] - event.values[0]) +
                abs(prevEvent!![1] - event.values[1]) +
                abs(prevEvent!![2] - event.values[2])

            if ((eventDiff > 3.0f) )  {
                // While the last minute is flagged, movement is ignored unless the last-minute
                // setting is on and less than a minute remains
                if (!(repository.settings[UserSettings.zzz_lastminute] == "1" &&
                            repository.settings[UserSettings.zzz_remind]!!.toLong() < 60000) &&
                    zzzlastminute) return
                  // The triggering reading becomes the new baseline, volume goes back to full and
                  // the sleep time is reapplied off the main thread.
                  prevEvent = mutableListOf(event.values[0],event.values[1],event.values[2])
                Log.d(TAG, "Acs event diff  = " + eventDiff)
                currentPlayer.volume  =  1.0f
                serviceScope.launch { withContext(Dispatchers.IO) { applyZzzTime() } }
            }

        }

    }

    /**
     * Guards the init-subject setup in onCreate so it runs once.
     */
    private var isInizialized = false

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    internal lateinit var sensorManager :  SensorManager
    internal lateinit var sensor : Sensor

    internal val updateZzzRemind = object : Runnable {
        override fun run() {
            // Captures the Runnable itself, because inside launch this refers to the coroutine
            // scope. It reads zzz_remind in milliseconds: 1000 makes this tick the last, while
            // 2000 schedules another.
            val remind = this
            // The tick that takes the last second pauses playback and turns the timer off.
            val last = repository.settings[UserSettings.zzz_remind]!!.toLong() <= 1000
            // The next tick is posted only after the IO work returns, so ticks are 1 s plus the
            // work's duration apart. Cancelling serviceScope ends the chain.
            serviceScope.launch {    withContext(Dispatchers.IO) {
                decrementZzzRemind()
                if (last) repository.updateSetting(UserSettings.zzz_enable, "0")
            }

            // Runs on the main thread after the IO block returns, since serviceScope uses the main
            // dispatcher.
            if (last) currentPlayer.pause() else zzzHandler.postDelayed(remind, 1000)
            }
        }
    }

    internal lateinit var zzzHandler : Handler

    /**
     * Callback used to update the state of the [MediaSessionCompat]'s active queue.
     */
    private inner class UampQueueNavigator(
            mediaSession: MediaSessionCompat
    ) : TimelineQueueNavigator(mediaSession) {

        /**
         * The window index goes straight into currentPlaylistItems, relying on the player's
         * timeline matching that list.
         */
        override fun getMediaDescription(player: Player, windowIndex: Int): MediaDescriptionCompat {

            Log.d(TAG,"Query navigatior: get media descriptor")
            return currentPlaylistItems[windowIndex].description
        }
    }

    /**
     * Listens for player events: shows the notification, saves the reading progress
     * and marks finished books.
     */
    internal inner class PlayerEventListener :  Player.Listener {

        /**
         * When playback moves on to the next file by itself, the first progress save for it is
         * scheduled 15 s in; other reasons schedule nothing.
         */
        @Deprecated("on position desicontinuity")
        override fun onPositionDiscontinuity(reason: Int) {

            Log.d(TAG, "on Position discontinitue reason=" + reason + ", seek=" + Player.DISCONTINUITY_REASON_SEEK+", internal=" + Player.DISCONTINUITY_REASON_INTERNAL+" ")

               if (reason == Player.DISCONTINUITY_REASON_AUTO_TRANSITION) {
                   createMessage(15000, currentPlaylistItems[currentPlayer.currentWindowIndex].getString(
                       MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
            }
        }

        @Deprecated("player state changed")
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Log.d(TAG, "player state changed "  + playWhenReady)
            // The wake lock is held while playback is wanted and the player is ready or buffering,
            // and released on pause, idle or end.
            if (playWhenReady && (playbackState == Player.STATE_READY || playbackState == Player.STATE_BUFFERING)) wakeLock?.acquire() else wakeLock?.release()
            // While zzzEnabled is true, every state change reapplies the sleep time on IO.
            if (zzzEnabled) {
                serviceScope.launch { withContext(Dispatchers.IO) { applyZzzTime() } }
            }

            when (playbackState) {
                Player.STATE_BUFFERING,
                Player.STATE_READY -> {
                    Log.d(TAG, "State is buffering or ready show notifications")
                    // Posting this notification while playing or buffering leads to the foreground
                    // promotion in PlayerNotificationListener.
                    notificationManager.showNotificationForPlayer(currentPlayer)
                    // The progress chain starts only when the local player is actually playing and
                    // at least 15 s remain: at position 10000 of 60000 the message fires at 25000.
                    // The count check keeps the index inside the list.
                    if (playbackState == Player.STATE_READY && currentPlayer.isPlaying && currentPlayer == exoPlayer) {
                        Log.d(TAG,"Now we are playing music and it is EXO, set intermval")
                        if ((exoPlayer.currentPosition + 15000) < exoPlayer.contentDuration) {
                                if (currentPlaylistItems.count() > currentPlayer.currentMediaItemIndex) {
                                        createMessage(exoPlayer.currentPosition + 15000, currentPlaylistItems[currentPlayer.currentMediaItemIndex].getString(
                                                MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                                }
                        }
                    }
                }
                // On the end of the playlist, the id before "-" is the book href ("42-3" gives
                // 42), and that book is copied with FINISHED status for FinishedBookUpdate.
                Player.STATE_ENDED -> {
                    Log.d(TAG, "All book is finished")
                    if (currentPlaylistItems.count() > currentPlayer.currentMediaItemIndex) {
                        currentPlaylistItems[currentPlayer.currentMediaItemIndex].getString(
                                MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.let { mediaId ->


                            repository.localBooks.find {
                                    it.href == mediaId.substringBefore("-").toLong()
                                }?.copy(
                                status = LocalBooksStatus.FINISHED.status
                            )?.let { book ->
                                          serviceScope.launch { FinishedBookUpdate(this@MusicService,book)}
                            }
                        }
                    }
                }
                else -> {
                    Log.d(TAG, "unknown")
                }
            }
        }

        /**
         * Errors are logged and shown as a long toast; playback is not retried here.
         */
        override fun onPlayerError(error: PlaybackException) {
            super.onPlayerError(error)
            Log.d(TAG, "On player errror")
            Log.e(TAG, "ERROR: " + error.message)
            Toast.makeText(applicationContext, error.message,Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Listen for notification events.
     */
    private inner class PlayerNotificationListener :
            PlayerNotificationManager.NotificationListener {
        /**
         * The first ongoing notification starts the service as a foreground service so it survives
         * unbinding; the flag keeps this from repeating.
         */
        override fun onNotificationPosted(
                notificationId: Int,
                notification: Notification,
                ongoing: Boolean
        ) {
            Log.d(TAG,"On notification posted " + notificationId)
            if (ongoing && !isForegroundService) {
                ContextCompat.startForegroundService(
                        applicationContext,
                        Intent(applicationContext, this@MusicService.javaClass)
                )
                Log.d(TAG,"Start foreground")
                startForeground(notificationId, notification)
                isForegroundService = true
            }
        }

        /**
         * Cancelling the notification removes it, leaves the foreground and asks the service to
         * stop.
         */
        override fun onNotificationCancelled(notificationId: Int, dismissedByUser: Boolean) {
            Log.d(TAG,"On notification canseled " + notificationId)
            stopForeground(true)
            isForegroundService = false
            stopSelf()
        }
    }

    /**
     * Class that handles prepare requests from media controllers.
     */
    internal inner class UampPlaybackPreparer : MediaSessionConnector.PlaybackPreparer {

        /**
         * Advertises prepare and play for media ids and searches; onPrepare and onPrepareFromUri
         * do nothing.
         */
        override fun getSupportedPrepareActions(): Long {
            return PlaybackStateCompat.ACTION_PREPARE_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or
                    PlaybackStateCompat.ACTION_PREPARE_FROM_SEARCH or
                    PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH
        }

        override fun onPrepare(playWhenReady: Boolean) {
            Log.d(TAG,"On prepare")
        }

        /**
         * No custom commands are handled; false tells the connector the command was not consumed.
         */
        override fun onCommand(
                player: Player,
                command: String,
                extras: Bundle?,
                cb: ResultReceiver?
        ) = false

        /**
         * Waits for the media source via [whenReady], then uses [preparePlaylist] to prepare
         * a playlist built around the item with the given [mediaId].
         *
         * @see [MediaSessionConnector.prepareFromMediaId]
         */
        override fun onPrepareFromMediaId(
                mediaId: String,
                playWhenReady: Boolean,
                extras: Bundle?
        ) {
            Log.d(TAG,"On prepare form Media Id " + mediaId)
            mediaSource?.whenReady { successfullyInitialized ->
                if (successfullyInitialized) {

                    // An id with no matching item returns without preparing; a match is played
                    // from position 0.
                    val itemToPlay = mediaSource?.find { item ->
                        item.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) == mediaId
                    } ?: return@whenReady

                    preparePlaylist(
                            buildPlaylist(itemToPlay),
                            itemToPlay,
                            playWhenReady,
                            0
                    )
                } else {
                    mediaSession.sendSessionEvent(NETWORK_FAILURE, null)
                }
            }
        }

        /**
         * As with [onPrepareFromMediaId], waits for the media source via [whenReady] before
         * running the search.
         *
         * @see [MediaSessionConnector.prepareFromSearch]
         */
        override fun onPrepareFromSearch(
                query: String,
                playWhenReady: Boolean,
                extras: Bundle?
        ) {
            Log.d(TAG,"On prepare form from search " + query)
            // The search runs even when initialization failed, but a playlist is prepared only on
            // success with at least one result, starting at the first hit.
            mediaSource?.whenReady { successfullyInitialized ->

                val metadataList = mediaSource?.search(query, extras ?: Bundle.EMPTY)

                if (successfullyInitialized && !metadataList.isNullOrEmpty()) {
                    preparePlaylist(

                            metadataList,
                            metadataList[0],
                            playWhenReady,
                            playbackStartPositionMs = 0
                    )
                }
            }
        }

        override fun onPrepareFromUri(uri: Uri, playWhenReady: Boolean, extras: Bundle?) {}

        /**
         * Builds a playlist based on a [MediaMetadataCompat].
         *
         * @param item Item to base the playlist on.
         * @return A list of [MediaMetadataCompat] objects representing a playlist.
         */
        internal fun buildPlaylist(item: MediaMetadataCompat) = mediaSource!!.filter { it ->
            (it.getString(MediaMetadataCompat.METADATA_KEY_ALBUM) == item.getString(MediaMetadataCompat.METADATA_KEY_ALBUM))

        } .sortedBy { it.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER) }

    }

    /**
     * Null ids schedule nothing. Otherwise a player message fires on the main looper at pos in the
     * item playing when it is sent.
     */
    private fun createMessage(pos: Long, id: String?) {
        if (id != null) {
            Log.d(TAG,"PlaylistItems = " + currentPlaylistItems.count() + " index = " + currentPlayer.currentWindowIndex)
        Log.d(TAG, "Creating message for posion " + pos.toString() + " and id = " + id + " ")
        exoPlayer.createMessage({ messageType, payload ->
            Log.d(TAG, "Create message handler index =  " + currentPlayer.currentWindowIndex)
            val currentItem = currentPlaylistItems[currentPlayer.currentWindowIndex]
            // When another item is playing by then, the chain for the old id ends here.
            if (currentItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != id) {
                Log.d(TAG, "The different track is playing do nothing")

            } else {


                Log.d(TAG, "playing " + currentItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) + " at postion " + exoPlayer.currentPosition + " duration = " + exoPlayer.contentDuration)

                val currentMediaId =  currentItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)


                // Progress is percent of the whole book: with 3 files, file index 1 at 30000 of
                // 60000 gives 50/3 = 16 plus 100/3 = 33, so 49, all in integer division.
                val book = currentMediaId?.let { mediaId ->
                    val bookHref = mediaId.substringBefore("-").toLong()
                    val fileIndex = mediaId.substringAfter("-").toLong()


                    (repository.localBooks.find {
                        it.href == bookHref
                    })?.let {
                        // Progress is in 100%
                        it.copy(
                                progress = ((exoPlayer.currentPosition * 100) / exoPlayer.contentDuration / currentPlaylistItems.count() + (fileIndex * 100)/ currentPlaylistItems.count() ).toInt(),
                                currentFile = fileIndex,
                            playingSec = exoPlayer.currentPosition
                        )
                    }
                }

                if (book != null) {
                    serviceScope.launch { CreateMessageUpdate(book, this@MusicService) }

                    // Each fired message schedules the next one 15 s later until less than 15 s
                    // remain; the auto-transition in onPositionDiscontinuity then starts a new
                    // chain.
                    if ((exoPlayer.currentPosition + 15000) < exoPlayer.contentDuration) {

                        createMessage(exoPlayer.currentPosition + 15000,
                                currentItem.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID))
                    }
                }
            }

        }
        ).setPosition(pos).setLooper(Looper.getMainLooper()).send()

    }
    }




    private var use_sdcard = "0"
    /**
     * Read by onPlayerStateChanged to decide whether state changes reapply the sleep time.
     */
    internal var zzzEnabled = false
    internal var booksnumber = 0


    private var lastPlayedBook : LocalBook? = null
    /**
     * Set in onCreate before the connector and player are wired, since player callbacks use it.
     */
    private lateinit var notificationManager: UampNotificationManager

}
