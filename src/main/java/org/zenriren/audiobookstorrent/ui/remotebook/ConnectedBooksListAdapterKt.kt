@file:JvmName("ConnectedBooksListAdapterKt")

package org.zenriren.audiobookstorrent.ui.remotebook

/**
 * Log tag for this file; Android limits tags to 23 characters.
 */
private const val TAG = "CONNECTED_BOOKS_LA"
