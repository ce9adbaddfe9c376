/*
 * Wraps two lambdas so that adapter rows can pass taps and long presses on a LocalBook to the
 * screen that owns the list.
 */
package org.zenriren.audiobookstorrent.ui.locallib

import org.zenriren.audiobookstorrent.common.LocalBook

class LocalBookListener(val clickListener: (localbook: LocalBook) -> Unit, val longPressListener: (localbook: LocalBook) -> Unit) {
    fun onClick(localBook: LocalBook) = clickListener(localBook)
    fun onLongPress(localBook: LocalBook) = longPressListener(localBook)
}
