/*
 * Defines three library states, EMPTY, NO_COOKIE and OK, with no behavior attached.
 */
package org.zenriren.audiobookstorrent.ui.locallib

enum class LocalLibStatus {
    EMPTY, NO_COOKIE, OK
}
