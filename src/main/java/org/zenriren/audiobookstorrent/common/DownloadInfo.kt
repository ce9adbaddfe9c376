/*
 * A plain data holder pairing a book href with its active peer count and progress.
 */
package org.zenriren.audiobookstorrent.common

data class DownloadInfo(
    val href: Long,
    val activePeers: Int,
    val progress: Int
)
