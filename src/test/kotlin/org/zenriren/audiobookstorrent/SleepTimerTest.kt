/*
 * Exercises the player screen's sleep timer. A long press picks the minutes in a dialog, a tap
 * switches the countdown on or off, and an accelerometer shake re-arms it. State is read back from
 * the zzz_time, zzz_enable and zzz_remind settings; zzz_remind holds the milliseconds left.
 */
package org.zenriren.audiobookstorrent

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowDialog
import org.zenriren.audiobookstorrent.common.UserSettings

/** The sleep timer on the player screen. */
class SleepTimerTest : MediaTest() {

    /**
     * Throws if zzz_remind is unset or not a number, so it is read only after the timer has been
     * set.
     */
    private val remind get() = setting(UserSettings.zzz_remind)!!.toLong()

    /**
     * Depth-first search of the view tree for the first NumberPicker.
     */
    private fun picker(view: View): NumberPicker? = view as? NumberPicker
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { picker(group.getChildAt(it)) } }

    @Test
    fun longPressSetsMinutesAndTapTogglesCountdown() {
        val activity = play(book(8, "DONE", "b/01.wav"), 20)
        activity.findViewById<View>(R.id.zzzBtn).performLongClick()
        pump(300)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        picker(dialog.window!!.decorView)!!.apply {
            assertEquals(1, minValue)
            assertEquals(30, maxValue)
            value = 2
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { setting(UserSettings.zzz_time) == "2" }

        click(activity, R.id.zzzBtn)
        // 2 minutes give 120000 ms; the lower bound allows the countdown to have begun.
        waitUntil { setting(UserSettings.zzz_enable) == "1" && remind in 119000..120000 }
        pump(3000)
        assertTrue(remind in 116000..118000)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.zzzRemindTime).visibility)
        // About 3 s into 120 s, 116–118 s left reads 1:56 to 1:58 as m:ss.
        assertTrue(text(activity, R.id.zzzRemindTime) in listOf("1:56", "1:57", "1:58"))
        assertEquals("Таймер сна включён " + text(activity, R.id.zzzRemindTime),
            activity.findViewById<View>(R.id.zzzBtn).contentDescription)

        click(activity, R.id.zzzBtn)
        waitUntil { setting(UserSettings.zzz_enable) == "0" }
        pump(300)
        val left = remind
        pump(2000)
        // Once switched off, the remaining time stays fixed instead of counting down.
        assertEquals(left, remind)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.zzzRemindTime).visibility)
    }

    @Test
    fun shakeRearmsAndZeroPausesPlayback() {
        // Two 60 s files keep the book playing past the one-minute timer, so the pause comes from
        // the timer.
        val activity = play(book(8, "DONE", "b/01.wav|b/02.wav"), 60, "zzz_time" to "1")
        click(activity, R.id.zzzBtn)
        pump(5000)
        assertTrue(remind < 57000)
        val sensors = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        // A resting reading, then one moved by (4, 3, 0): a change of magnitude 5 m/s², which the
        // test expects to count as a shake.
        listOf(floatArrayOf(0f, 0f, 9.8f), floatArrayOf(4f, 3f, 9.8f)).forEach {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, it).build())
        }
        waitUntil { remind >= 59000 }
        // 58 s after the re-arm to about 60 s, playback still runs; the pause is awaited as the
        // countdown reaches zero.
        pump(58_000)
        assertTrue(player.isPlaying)
        waitUntil(60_000) { !player.playWhenReady }
        assertEquals("0", setting(UserSettings.zzz_enable))
        pump(2000)
        assertFalse(player.isPlaying)
    }
}
