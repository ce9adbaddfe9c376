/*
 * Declares a file-private log tag, visible only inside this file.
 */
package org.zenriren.audiobookstorrent

private const val TAG = "MY_WAKEFUL_RECEIVER"
