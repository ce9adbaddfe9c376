/*
 * Wraps a lambda so the adapter can forward a tapped DisplayTopic.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics

import org.zenriren.audiobookstorrent.common.DisplayTopic

class TopicListener(val clickListener: (topic: DisplayTopic) -> Unit) {
    fun onClick(topic: DisplayTopic) = clickListener(topic)
}
