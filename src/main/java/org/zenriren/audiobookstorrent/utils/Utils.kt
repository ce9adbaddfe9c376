package org.zenriren.audiobookstorrent.utils

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Total size in bytes of the files under [folder], subfolders included.
 */
fun getFolderSize(folder: File): Long =
    folder.walkTopDown().filter { it.isFile }.sumOf { it.length() }

/**
 * Formats a time in milliseconds with a [SimpleDateFormat] pattern, e.g. "dd.MM.yyyy".
 */
fun getDate(millis: Long, format: String): String =
    SimpleDateFormat(format).format(Date(millis))
