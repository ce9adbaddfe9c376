/*
 * Runs one book's torrent download as a foreground WorkManager job. doWork reads the book id and
 * options from the input data and posts an ongoing progress notification. It then calls download,
 * which builds a libtorrent SessionManager, rewrites the torrent's trackers, records the audio
 * file list and starts the transfer into a music directory. Alerts from the session write status,
 * peer counts and progress through LocalLibReprository and refresh the notification. A
 * subscription to the book's record sets workDone once its status reaches DONE or STOPPED, and
 * doWork then stops the session and returns success.
 */
package org.zenriren.audiobookstorrent.network

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters

import io.reactivex.rxjava3.disposables.Disposable

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.libtorrent4j.AlertListener
import org.libtorrent4j.LibTorrent
import org.libtorrent4j.SessionManager
import org.libtorrent4j.TorrentInfo
import org.libtorrent4j.alerts.AddTorrentAlert
import org.libtorrent4j.alerts.Alert
import org.libtorrent4j.alerts.AlertType
import org.libtorrent4j.alerts.BlockFinishedAlert
import org.libtorrent4j.alerts.TrackerAnnounceAlert
import org.libtorrent4j.alerts.TrackerErrorAlert
import org.zenriren.audiobookstorrent.R
import org.zenriren.audiobookstorrent.common.BookFiles
import org.zenriren.audiobookstorrent.common.BookStatusInfo
import org.zenriren.audiobookstorrent.common.DownloadInfo
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.UserSettings

/** File endings of the audio files a book keeps from its torrent (compared case-insensitively). */
val MUSIC_EXT = listOf(".mp3", ".m4a", ".m4b", ".aac", ".ogg", ".opus", ".flac", ".wav", ".wma")

/** Groups the download notifications of all books. */
const val GROUP_KEY_NOTIFICATION = "org.zenriren.audiobookstorrent.DOWNLOADS"

/**
 * Each instance handles one book. download reads the fields that doWork fills from the input data,
 * so it must only run after those inputs are parsed.
 */
class DownloadWorker(context: Context, parameters: WorkerParameters) :
    CoroutineWorker(context, parameters) {

    @Volatile var workDone = false

    private val notificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    /**
     * Every status, progress and file-list write in this worker goes through this repository,
     * built over the database obtained with GlobalScope.
     */
    val localLibReprository = LocalLibReprository(
        LocalBooksDatabase.getDatabase(
            context,
            GlobalScope
        )
    )

    /**
     * These defaults hold until doWork reads the input data; download's port and storage choices
     * depend on the values set there.
     */
    private var bookName: String = ""
    private var listenPort: String = ""
    private var useSdcard: String = "0"

    companion object {
        const val KEY_INPUT_URL = "KEY_INPUT_URL"
        const val KEY_OUTPUT_FILE_NAME = "KEY_OUTPUT_FILE_NAME"

        /** The tracker's host; runs against the stub point it at this machine. */
        var trackerHost = "45.143.93.66"
    }

    /**
     * Created in doWork before download is called. The BLOCK_FINISHED handler mutates this same
     * builder, so it must be initialised before any alert can arrive.
     */
    lateinit var notification: NotificationCompat.Builder
    override suspend fun doWork(): Result {
        Log.d("DOWNLOAD_WORKER", "do work")
        // A missing BOOK_HREF gives 0, which makes doWork return failure without posting a
        // notification or starting a session.
        val href = inputData.getLong("BOOK_HREF", 0)
        bookName = inputData.getString("BOOK_NAME") ?: ""
        useSdcard = inputData.getString("USE_SDCARD") ?: "0"
        // When no port is passed, the setting's default is used, and download then leaves the
        // session's listen interfaces unchanged.
        listenPort = inputData.getString("LISTEN_PORT") ?: UserSettings.listen_port.default
        // Sets the starting bar before any block finishes; for example, 40 shows a bar at 40 of
        // 100 and the sub-text 40%.
        val progress = inputData.getInt("BOOK_PROGRESS", 0)
        // download book
        if (href != 0L) {
            Log.d("DOWNLOAD_WORKER", "set first notification")
            // On API 26 and later a notification needs a channel, so each book gets its own
            // channel whose id is the book id as text. Older versions take an empty id.
            val channelId =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    createNotificationChannel(href.toString(), bookName)
                } else ""

            notification = NotificationCompat.Builder(applicationContext, channelId)
                .setContentTitle(bookName)
                .setTicker(bookName)
                .setProgress(100, progress, false)
                .setSmallIcon(R.drawable.ic_launcher_foreground)
                .setOngoing(true)
                .setSubText("${progress}%")
                .setGroup(GROUP_KEY_NOTIFICATION)

            // The notification id is href.toInt(), so the Long book id is truncated to 32 bits. The
            // same id is reused in BLOCK_FINISHED so progress updates replace this notification
            // instead of adding new ones.
            setForeground(ForegroundInfo(href.toInt(), notification.build(), FOREGROUND_SERVICE_TYPE_DATA_SYNC))
            // Returns once the session is started and the torrent is queued; downloading then
            // continues on libtorrent's threads while this method waits below.
            val sessionManager = download(href)
            Log.d("DOWNLOAD_WORKER", "Session manager is init")

            // The live query is subscribed on the main looper, and the Disposable is kept so it
            // can be disposed on that same thread after the loop ends.
            val mainHandler = Handler(Looper.getMainLooper())
            var subscription: Disposable? = null
            mainHandler.post(Runnable {
                subscription = localLibReprository.getBookLive(href).subscribe { bookWithFiles ->
                    if (bookWithFiles.status == LocalBooksStatus.DONE.status ||
                        bookWithFiles.status == LocalBooksStatus.STOPPED.status
                    ) {
                        workDone = true
                    }
                }
            })
            // Blocks this worker thread, polling once a second, until the subscriber posted above
            // sets workDone or WorkManager stops the worker. It never times out, so a book whose
            // status never becomes DONE or STOPPED keeps the worker and its session running until
            // the worker is stopped.
            while (!workDone && !isStopped) {
                Thread.sleep(1000)
            }
            Log.d("DOWNLOAD_WORKER", "download finished")
            // Stopping the session ends the transfer and the alert callbacks, and disposal is
            // posted back to the main thread where the subscription was made.
            sessionManager.stop()
            mainHandler.post { subscription?.dispose() }
            return Result.success()
        }
        return Result.failure()
    }

    /**
     * Sets up the session for the book whose torrent file is stored in filesDir under its id, and
     * returns the session already started and downloading.
     */
    private fun download(href: Long): SessionManager {
        val sessionManager = SessionManager()
        Log.d("DOWNLOAD_WORKER", "[$href] Init sesseion manager libtorrent ver = ${LibTorrent.version()}")


        sessionManager.addListener(object : AlertListener {
            // Returning null subscribes the listener to every alert type; types without a branch
            // below are only logged.
            override fun types(): IntArray? = null

            override fun alert(alert: Alert<*>?) {
                when (alert!!.type()) {
                    AlertType.ADD_TORRENT -> {
                        val torrentAlert = alert as AddTorrentAlert
                        Log.d("DOWNLOAD_WORKER", "[$href] Torrent added")
                        // Resume torrent after it has been added
                        torrentAlert.handle().resume()
                    }

                    // Marking the book DONE is what the subscription in doWork watches for, so
                    // this write is what ends the polling loop.
                    AlertType.TORRENT_FINISHED -> {
                        Log.d("DOWNLOAD_WORKER", "[$href] Torrent finished")
                        GlobalScope.launch {
                            localLibReprository.updateBookStatus(
                                BookStatusInfo(
                                    href,
                                    LocalBooksStatus.DONE.status
                                )
                            )
                        }
                    }

                    AlertType.TRACKER_ERROR -> {

                        val torrentAlert = alert as TrackerErrorAlert
                        Log.d(
                            "DOWNLOAD_WORKER",
                            "[$href] tracker error ${torrentAlert.errorMessage()} ${torrentAlert.error().message} progress=${torrentAlert.handle().status().progress()}"
                        )
                        // Only a torrent with no progress yet records the error, storing zero
                        // peers and -2 as its progress. Once any data has arrived, tracker errors
                        // are only logged.
                        if (torrentAlert.handle().status().progress() == 0.0f) {
                            Log.d("DOWNLOAD_WORKER", "update book info")
                            GlobalScope.launch {
                                localLibReprository.updateBookDownload(
                                    DownloadInfo(
                                        href,
                                        0,
                                        -2
                                    )
                                )
                            }
                        }
                    }




                    AlertType.TRACKER_ANNOUNCE -> {
                        val torrentAlert = alert as TrackerAnnounceAlert
                        Log.d("DOWNLOAD_WORKER", "[$href] tracker anonce ${torrentAlert.handle().status().progress()}")
                        // While progress is still exactly 0, an announce stores zero peers and -1
                        // as the progress. Later announces change nothing in the database.
                        if (torrentAlert.handle().status().progress() == 0.0f) {
                            Log.d("DOWNLOAD_WORKER", "update book info")
                            GlobalScope.launch {
                                localLibReprository.updateBookDownload(
                                    DownloadInfo(
                                        href,
                                        0,
                                        -1
                                    )
                                )
                            }
                        }
                    }

                    AlertType.FILE_ERROR -> {
                    }
                    AlertType.BLOCK_FINISHED -> {
                        val torrentAlert = alert as BlockFinishedAlert

                        // libtorrent reports progress as a fraction from 0 to 1, so 0.537 becomes
                        // 53 after truncation to Int.
                        val progress = (torrentAlert.handle().status().progress() * 100).toInt()
                        val peers = torrentAlert.handle().status().numPeers()
                        GlobalScope.launch {
                            // The notification is refreshed only when updateBookDownload returns
                            // true; a false return keeps the previous bar and text.
                            if (localLibReprository.updateBookDownload(
                                    DownloadInfo(
                                        href,
                                        peers,
                                        progress
                                    )
                                )
                            ) {
                                Log.d(
                                    "DOWNLOAD_WORKER",
                                    "Update notification progress ${href}, ${progress}"
                                )
                                notification.setProgress(100, progress, false)
                                notification.setSubText("${progress}%")
                                setForeground(
                                    ForegroundInfo(
                                        href.toInt(),
                                        notification.build(),
                                        FOREGROUND_SERVICE_TYPE_DATA_SYNC
                                    )
                                )

                            }
                        }

                    }

                    else -> {
                        Log.d("DOWNLOAD_WORKER", "alertType = ${alert.type()}")
                    }
                }
            }
        })
        Log.d("DOWNLOAD_WORKER", "listen port $listenPort")

        if (listenPort != UserSettings.listen_port.default) {
            sessionManager.listenInterfaces("0.0.0.0:$listenPort")
        }
        sessionManager.start()

        // The torrent file is named by the book id alone, e.g. book 12345 reads filesDir/12345.
        val torrent = File(applicationContext.filesDir, "$href")
        var torrentInfo = TorrentInfo(torrent)
        Log.d("DOWNLOAD_WORKER", "Trackers Before:")
        // Defaults to 1 when no tracker URL contains bt followed by digits. Otherwise each match
        // overwrites the value, so the digits from the last matching tracker win.
        var announcer: Int = 1
        val pattern = Regex("bt(\\d+)")
        torrentInfo.trackers().forEach { tracker ->
            val url = tracker.url()
            Log.d("DOWNLOAD_WORKER", "url = $url")
            val matches = pattern.findAll(url)
            Log.d("DOWNLOAD_WORKER", "count ${matches.count()}")
            if (matches.count() > 0) {
                val announceString = matches.first().groupValues[1]

                Log.d("DOWNLOAD_WORKER", "Announcer string =  $announceString")
                announcer = Integer.parseInt(announceString)
            }


        }
        Log.d("DOWNLOAD_WORKER", "announcer number = $announcer")
        // All original trackers are replaced by two. One is on trackerHost with port 2999 plus the
        // announcer number, so announcer 3 gives port 3002. The other has a host name that carries
        // the number, left bare when it is 1. They go in tiers 1 and 8.
        torrentInfo.clearTrackers()
        torrentInfo.addTracker("http://$trackerHost:${3000 + announcer - 1}/ann", 1)
        torrentInfo.addTracker(
            "http://bt${if (announcer == 1) "" else announcer}.t-ru.org/ann",
            8
        )
        Log.d("DOWNLOAD_WORKER", "Trackers NOW:")
        torrentInfo.trackers().forEach { tracker ->
            Log.d("DOWNLOAD_WORKER", "url = ${tracker.url()}")
        }

        // Keeps the in-torrent paths that end with a MUSIC_EXT suffix. Other files are not
        // recorded, though the session still handles the whole torrent.
        var musicFiles = mutableListOf<String>()
        for (fileIndex in 0 until torrentInfo.numFiles()) {
            Log.d(
                "DOWNLOAD_WORKER",
                "[$href] Torrent absolute path: ${torrentInfo.files().filePath(fileIndex)}"
            )
            if (isMusicFile(torrentInfo.files().filePath(fileIndex))) {
                musicFiles.add(torrentInfo.files().filePath(fileIndex))

            }
        }
        // The primary volume comes first in this array, and any secondary volumes follow it.
        val musicDirs = applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)
        musicDirs.forEachIndexed { index, dir ->
            Log.d(
                "DOWNLOAD_WORKER",
                "We have external storage ${musicDirs[index]?.path}"
            )
        }

        // "0" or a device with a single storage volume uses the primary dir. Any other value picks
        // the second entry, the first removable volume. The array can hold null entries for
        // storage that is unavailable; a null second entry falls back to the primary dir too.
        val storageDir =
            if (useSdcard == "0" || musicDirs.size < 2 || musicDirs[1] == null)
                musicDirs[0] else
                musicDirs[1]

        Log.d("DOWNLOAD_WORKER", "Storage dir = ${storageDir.path}")

        Log.d("DOWNLOAD_WORKER", "DHT is runnign = ${sessionManager.isDhtRunning}")

        // The list is stored sorted and joined with |, so [b.mp3, a.mp3] becomes a.mp3|b.mp3,
        // together with 0L and the file count. The write runs on GlobalScope, so it may finish
        // after the download has started.
        GlobalScope.launch {
            Log.d("DOWNLOAD_WORKER", "musicFIles = $musicFiles")
            withContext(Dispatchers.IO) {
                localLibReprository.updateBookFiles(
                    BookFiles(
                        href,
                        musicFiles.sorted().joinToString("|"),
                        0L,
                        musicFiles.size
                    )
                )
            }
        }

        // The torrent is queued into storageDir, and the ADD_TORRENT alert then resumes its
        // handle. DHT is started only after the torrent has been added.
        sessionManager.download(torrentInfo, storageDir)
        sessionManager.startDht()
        return sessionManager
    }

    /**
     * Compares suffixes ignoring case, so Track01.MP3 counts, and returns at the first matching
     * extension.
     */
    private fun isMusicFile(name: String): Boolean {
        MUSIC_EXT.forEach { ext ->
            if (name.endsWith(ext, true)) return true
        }
        return false
    }

    /**
     * The channel uses IMPORTANCE_NONE with private lockscreen visibility. Creating a channel with
     * an id that already exists does not add a second one, so repeated runs for the same book
     * reuse its channel.
     */
    private fun createNotificationChannel(channelId: String, channelName: String): String {
        val chan = NotificationChannel(
            channelId,
            channelName, NotificationManager.IMPORTANCE_NONE
        )
        chan.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        notificationManager.createNotificationChannel(chan)
        return channelId
    }

}
