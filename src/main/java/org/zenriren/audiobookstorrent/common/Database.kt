/*
 * Holds only a file-private log tag that matches the DAOs' literal tag.
 */
package org.zenriren.audiobookstorrent.common

private const val TAG = "DATABASE"
