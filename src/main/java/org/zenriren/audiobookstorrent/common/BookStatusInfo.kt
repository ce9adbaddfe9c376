/*
 * Data holder pairing a Long href with a status string, compared by value.
 */
package org.zenriren.audiobookstorrent.common

data class BookStatusInfo (
    val href: Long,
    val status: String
)
