/*
 * Wraps a lambda so adapter rows can hand a tapped DBSubForum to the fragment.
 */
package org.zenriren.audiobookstorrent.ui.subforums

import org.zenriren.audiobookstorrent.common.DBSubForum

class SubSectionListener(val clickListener: (subForum: DBSubForum) -> Unit) {
    fun onClick(subForum: DBSubForum) = clickListener(subForum)
}
