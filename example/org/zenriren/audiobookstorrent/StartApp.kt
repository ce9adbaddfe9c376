package org.zenriren.audiobookstorrent

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test

/**
 * The README's start: the stub server on this machine, then MainActivity launched under Robolectric
 * (the host) against it, printing what the first screen shows. The host's part (the stub, the
 * device's sensor and storage, the WorkManager initializer, the media service binding) is the
 * tests' [AppTest].
 */
class StartApp : AppTest() {
    @Test
    fun start() {
        val activity = launch()
        // The host's looper runs while the first rows arrive.
        pump(2700)
        println("Action bar: " + activity.supportActionBar?.title)
        printShown(activity.window.decorView, "")
    }

    private fun printShown(view: View, indent: String) {
        // A hidden or gone view is skipped together with its whole subtree, so only what the
        // screen actually shows is printed.
        if (view.visibility != View.VISIBLE) return
        // Empty text counts as none, so such a view prints no line of its own, but its children
        // are still visited.
        val text = (view as? TextView)?.text?.takeIf { it.isNotEmpty() }
        val description = view.contentDescription?.takeIf { it.isNotEmpty() }
        if (text != null || description != null) {
            println(indent + view.javaClass.simpleName + ": " + (text ?: "") + (description?.let { " [$it]" } ?: ""))
        }
        // Each level of children is indented two spaces deeper than its parent.
        if (view is ViewGroup) for (i in 0 until view.childCount) printShown(view.getChildAt(i), "$indent  ")
    }
}
