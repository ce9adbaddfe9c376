package org.zenriren.audiobookstorrent.ui.remotebook

/**
 * One row of a book's info list: the field's caption and its value.
 */
data class BookInfo(val name: String, val value: String)
