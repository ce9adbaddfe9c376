package org.zenriren.audiobookstorrent

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Environment
import android.os.Looper
import android.service.media.MediaBrowserService
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.impl.WorkManagerImpl
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowContextImpl
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.MusicServiceConnection
import org.zenriren.audiobookstorrent.common.Setting
import org.zenriren.audiobookstorrent.media.MusicService
import org.zenriren.audiobookstorrent.network.DownloadWorker
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import org.zenriren.audiobookstorrent.ui.locallib.LocalLibAdapter
import stubserver.StubServer

/**
 * The host's part for the app's tests, as Android and a device do it: each test is a fresh app
 * process (the app's singletons cleared), the device has an accelerometer and storage, media
 * browsers get bound to MusicService, and the stub server stands in for the maker's API server, the
 * forum and its tracker. [pump] runs the main looper while background threads work.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var stub: StubServer
    protected lateinit var service: MusicService
    protected var controller: ActivityController<MainActivity>? = null
    protected val app: Application get() = RuntimeEnvironment.getApplication()
    protected val musicDir: File get() = app.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0]

    @Before
    fun hostUp() {
        stub = StubServer()
        // Port 0 lets a free port be chosen, so stub.url() is only read after start.
        stub.start(0)
        // The endpoints are static and must point at the stub before launch() or any worker runs.
        RutrackerApiService.baseUrl = stub.url()
        RutrackerApiService.forumUrl = stub.url()
        DownloadWorker.trackerHost = "127.0.0.1"
        // Robolectric's SensorManager starts with no sensors; without this the default
        // accelerometer would be null.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // One million blocks, half of them free and available to the app.
        ShadowStatFs.registerStats(musicDir, 1_000_000, 500_000, 500_000)
        // Android creates the manifest's providers when the process starts: WorkManager's initializer.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.zenriren.audiobookstorrent.androidx-startup")
    }

    /** A device whose SD card is unmounted: its music folder comes back null, after the primary one. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    class UnmountedSdCard : ShadowContextImpl() {
        /**
         * Index 0 is the primary volume, as on a device; the null in index 1 is what an unmounted
         * card returns.
         */
        @Implementation
        override fun getExternalFilesDirs(type: String?): Array<File?> = arrayOf(getExternalFilesDir(type), null)
    }

    /** Creates MusicService, and hands its binder to the media browsers that bind to it. */
    protected fun startService(): MusicService {
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE)
        // onBind with the MediaBrowserService interface intent returns the binder that media
        // browsers expect.
        service = Robolectric.buildService(MusicService::class.java, bind).create().get()
        // From here on, bindService for this component delivers that binder instead of failing.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.onBind(bind))
        return service
    }

    @After
    fun hostDown() {
        // Same order Android uses; null when the test never launched an activity.
        controller?.pause()?.stop()?.destroy()
        // Only set by startService(); tests that never start it skip this.
        if (::service.isInitialized) service.onDestroy()
        // The process's queued works run out before it ends (here most fail at their first libtorrent
        // call), so that no late worker opens the database for the next test.
        val unfinished = WorkQuery.fromStates(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED)
        // Bounded by patience; a work still queued after that fails the test in teardown.
        waitUntil { WorkManager.getInstance(app).getWorkInfos(unfinished).get().isEmpty() }
        // Stopped only after the works end, because they may still be calling it.
        stub.stop()
        // The next test is a new process: the app's singletons start empty again.
        closeDatabase()
        // Private static field names of these classes; if one is renamed, getDeclaredField throws
        // NoSuchFieldException.
        clearStatic(MusicServiceConnection::class.java, "instance")
        clearStatic(WorkManagerImpl::class.java, "sDelegatedInstance")
        clearStatic(WorkManagerImpl::class.java, "sDefaultInstance")
        clearStatic(AppInitializer::class.java, "sInstance")
    }

    private fun closeDatabase() {
        // getDatabase creates an instance if there is none, so this is safe to call even when the
        // test never opened the database.
        LocalBooksDatabase.getDatabase(app).close()
        clearStatic(LocalBooksDatabase::class.java, "INSTANCE")
    }

    private fun clearStatic(type: Class<*>, field: String) =
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)

    /** Rows an earlier run of the app left in its database. */
    protected fun stored(vararg settings: Pair<String, String>, books: List<LocalBook> = emptyList()) {
        val db = LocalBooksDatabase.getDatabase(app)
        // Room rejects queries on the main thread by default. join() makes sure the rows are
        // written before launch.
        thread {
            settings.forEach { db.userSettingsDao().insert(Setting(it.first, it.second)) }
            books.forEach { db.localBooksDao().insert(it) }
        }.join()
        // Closed so that the app opens its own instance, as it would after a restart.
        closeDatabase()
    }

    /** Launches the app as the launcher does and waits for its library to load. */
    protected fun launch(): MainActivity {
        startService()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller!!.get()
        // Waits for the repository to finish loading, then pumps so the list can draw its rows.
        waitUntil { activity.localLibReprository.isInit }
        pump(300)
        return activity
    }

    /**
     * Advances the main looper in 20 ms steps of virtual time, sleeping 5 ms of real time each
     * step so background threads can progress. millis is rounded up to whole steps: pump(100)
     * makes 5 steps, and pump(30) makes 2.
     */
    protected fun pump(millis: Long = 100) {
        var left = millis
        while (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
            left -= 20
        }
    }

    /** How long a wait may take: longer on a slow host, such as a JVM under an emulator. */
    protected var patience = 10_000L

    /**
     * condition runs on the test thread between pumps. A timeout throws IllegalStateException
     * through check().
     */
    protected fun waitUntil(timeoutMillis: Long = patience, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            pump(20)
        }
    }

    /** Logs in at the stub's forum as its user; the session cookie the forum sets. */
    protected fun login(): String {
        val connection = URL(stub.url() + "/forum/login.php").openConnection() as HttpURLConnection
        // Redirects are off so the login response's own Set-Cookie is read, not the page it
        // redirects to.
        connection.instanceFollowRedirects = false
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write("login_username=listener&login_password=tones-2024".toByteArray()) }
        // Keeps only name=value and drops attributes such as path. A response with no Set-Cookie
        // fails here.
        return connection.getHeaderField("Set-Cookie").substringBefore(";").also { connection.disconnect() }
    }

    /** The library row whose title reads [title], scrolled to once the list holds it. */
    protected fun row(activity: MainActivity, title: String): View {
        val list = activity.findViewById<RecyclerView>(R.id.localLibRV)!!
        // Matching "$title [" keeps "Книга 1" from matching "Книга 10 [mp3]". The index is
        // recomputed on each call because the list can change.
        val at = { (list.adapter as LocalLibAdapter).currentList.indexOfFirst { it.title.startsWith("$title [") } }
        waitUntil { at() >= 0 }
        list.scrollToPosition(at())
        // Scrolling only requests a layout; the holder exists once the looper has run it.
        waitUntil { list.findViewHolderForAdapterPosition(at()) != null }
        return list.findViewHolderForAdapterPosition(at())!!.itemView
    }

    /** The rows the list [list] shows now. */
    protected fun rows(activity: MainActivity, list: Int) = activity.findViewById<RecyclerView?>(list)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()

    /** Taps the row of [list] that shows [text], once it is there. */
    protected fun tap(activity: MainActivity, list: Int, text: String) {
        waitUntil { rows(activity, list).any { text in shown(it) } }
        rows(activity, list).first { text in shown(it) }.findViewById<View>(R.id.card).performClick()
        pump()
    }

    /** Every visible text and content description on screen, depth first. */
    protected fun shown(view: View): List<String> {
        // A hidden or gone view hides its whole subtree, but an attached view outside the visible
        // area still counts.
        if (view.visibility != View.VISIBLE) return emptyList()
        val own = listOfNotNull((view as? TextView)?.text?.toString(), view.contentDescription?.toString())
            .filter { it.isNotEmpty() }
        val children = (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { shown(group.getChildAt(it)) } }
        return own + children.orEmpty()
    }

    /**
     * fileNames is "|"-separated: "a.mp3|b.mp3" gives a count of 2. Empty gives 0, because
     * "".split("|") has one element.
     */
    protected fun book(href: Long, status: String, fileNames: String = "", title: String = "Книга $href [mp3]") =
        LocalBook(href, title, "", "Автор", "10 MB", status, 0, 0, fileNames, 0L, 0L,
            if (fileNames.isEmpty()) 0 else fileNames.split("|").size)
}
