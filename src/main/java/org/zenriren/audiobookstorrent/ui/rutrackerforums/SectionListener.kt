/*
 * Wraps a forum-click lambda so the adapter can call onClick with a DBForum.
 */
package org.zenriren.audiobookstorrent.ui.rutrackerforums

import org.zenriren.audiobookstorrent.common.DBForum

class SectionListener (val clickListener: (dbForum: DBForum) -> Unit) {
    fun onClick(forum: DBForum) = clickListener(forum)
}
