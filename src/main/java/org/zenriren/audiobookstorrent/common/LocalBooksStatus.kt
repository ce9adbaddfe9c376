/*
 * Fixed set of lifecycle states for a local book, each paired with a string equal to its name.
 */
package org.zenriren.audiobookstorrent.common

enum class LocalBooksStatus (val status: String) {
        ADDED("ADDED"),
        STOPPED("STOPPED"),
        DOWNLOADING("DOWNLOADING"),
        DONE("DONE"),
        READING("READING"),
        FINISHED("FINISHED"),
        HACKING("HACKING"),
        NOFILES("NOFILES")
}
