/*
 * Room row of paging keys, identified by topic, forum and sort order together. Either key may be
 * null.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Entity

@Entity(
    tableName = "remoteKeys",
    primaryKeys = ["topicId", "forumId", "sortBy"],
)
data class RemoteKeys(
    val topicId: Long,
    val forumId: Int,
    val sortBy: Int,
    val prevKey: Int?,
    val nextKey: Int?,
)
