/*
 * Holds only a private log tag constant and declares no functions or types.
 */
package org.zenriren.audiobookstorrent.ui

private const val TAG = "BINDING_ADAPTER"
