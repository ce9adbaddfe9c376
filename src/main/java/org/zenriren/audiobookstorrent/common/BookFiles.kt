/*
 * Data holder bundling an href with file names, current file and count.
 */
package org.zenriren.audiobookstorrent.common

data class BookFiles(
    val href: Long,
    val fileNames: String,
    val currentFile: Long,
    val fileCnt: Int
)
