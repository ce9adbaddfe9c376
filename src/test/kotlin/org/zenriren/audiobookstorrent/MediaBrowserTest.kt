/*
 * Connects a MediaBrowserCompat client to MusicService after storing two books, then walks the
 * browse tree from the root to the books and then to one book's files. The subscription callback
 * records each parent's children in a map keyed by parentId, and the waits poll that map.
 */
package org.zenriren.audiobookstorrent

import android.content.ComponentName
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Test
import org.zenriren.audiobookstorrent.media.MusicService

/** A media client browsing MusicService. */
class MediaBrowserTest : AppTest() {

    @Test
    fun clientGetsRootThenBooksThenTheirFiles() {
        // Only book 8 is DONE; the check at 336 expects it alone at the root.
        stored(books = listOf(book(7, "DOWNLOADING", "a/01.wav"), book(8, "DONE", "b/01.wav|b/02.wav")))
        // The service is started before the client connects.
        startService()
        var connected = false
        val browser = MediaBrowserCompat(app, ComponentName(app, MusicService::class.java), object : MediaBrowserCompat.ConnectionCallback() {
            override fun onConnected() { connected = true }
        }, null)
        browser.connect()
        waitUntil { connected }
        // The root id the service hands to this client.
        assertEquals("@empty@", browser.root)

        val children = mutableMapOf<String, List<MediaItem>>()
        val subscriber = object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(parentId: String, items: List<MediaItem>) { children[parentId] = items }
        }
        browser.subscribe(browser.root, subscriber)
        waitUntil { browser.root in children }
        val books = children.getValue(browser.root)
        // A book's mediaId is its href as text, and its title keeps the "[mp3]" suffix.
        assertEquals(listOf("8" to "Книга 8 [mp3]"), books.map { it.mediaId to it.description.title.toString() })
        assertEquals(true, books[0].isBrowsable)

        browser.subscribe("8", subscriber)
        waitUntil { "8" in children }
        val files = children.getValue("8")
        // File ids are the href plus a zero-based index, and the subtitle is the file name without
        // its "b/" folder.
        assertEquals(listOf("8-0" to "01.wav", "8-1" to "02.wav"), files.map { it.mediaId to it.description.subtitle.toString() })
        assertEquals(true, files.all { it.isPlayable })
        browser.disconnect()
    }
}
