/*
 * Room entity holding one scraped page's metadata and text fields, keyed by href.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * href is the primary key, so only one row per href can exist; connected and modified are the only
 * non-null columns besides it, and every other field may be null.
 */
@Entity
public data class DBPage(
    @PrimaryKey val href: Int,

    val title: String?,
    val topic_author: String?,
    val seedCnt: String?,
    val leechCnt: String?,
    val size: String?,
    val image: String?,
    val dLink: String?,
    val added: Long?,
    val connected: String,

    val year: String?,
    val author: String?,
    val reader: String?,
    val series: String?,
    val booknum: String?,
    val janre: String?,
    val issue: String?,
    val translation: String?,
    val publisher: String?,
    val isbn: String?,
    val issuetype: String?,
    val cleaned: String?,
    val category: String?,
    val techdata: String?,
    val music: String?,
    val time: String?,
    val description: String?,
    val dopinfo: String?,

    val modified: Long
)
