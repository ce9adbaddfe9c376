package org.zenriren.audiobookstorrent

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
import androidx.startup.InitializationProvider
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowStatFs
import org.zenriren.audiobookstorrent.media.MusicService
import org.zenriren.audiobookstorrent.network.DownloadWorker
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import stubserver.StubServer

/**
 * The README's start: the stub server on this machine, then MainActivity launched under Robolectric
 * (the host) against it, printing what the first screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val stub = StubServer()
        stub.start(0)
        RutrackerApiService.baseUrl = stub.url()
        RutrackerApiService.forumUrl = stub.url()
        DownloadWorker.trackerHost = "127.0.0.1"
        val app = RuntimeEnvironment.getApplication()
        // The device's accelerometer, which the sleep timer listens to.
        shadowOf(app.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
            .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        // Its storage, and the WorkManager initializer Android creates from the manifest.
        ShadowStatFs.registerStats(app.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)[0], 1_000_000, 500_000, 500_000)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "org.zenriren.audiobookstorrent.androidx-startup")
        // Android binds media browsers to the service; Robolectric is told which binder to hand out.
        val bind = Intent(MediaBrowserService.SERVICE_INTERFACE)
        val service = Robolectric.buildService(MusicService::class.java, bind).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, MusicService::class.java), service.onBind(bind))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The host's looper runs while the database opens and the first rows arrive.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(30)
        }
        println("Action bar: " + activity.supportActionBar?.title)
        printShown(activity.window.decorView, "")
        stub.stop()
    }

    private fun printShown(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        val description = view.contentDescription?.takeIf { it.isNotEmpty() }
        if (text != null || description != null) {
            println(indent + view.javaClass.simpleName + ": " + (text ?: "") + (description?.let { " [$it]" } ?: ""))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i), "$indent  ")
    }
}
