/*
 * Room DAO that stores, looks up and clears paging key rows.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface RemoteKeysDao {

	/**
	 * REPLACE overwrites any row with the same topicId, forumId and sortBy.
	 */
	@Insert(onConflict = OnConflictStrategy.REPLACE)
	suspend fun insertAll(remoteKey: List<RemoteKeys>)


	/**
	 * Matches on topicId and sortBy only. forumId is not part of the filter.
	 */
	@Query("SELECT * FROM remoteKeys WHERE topicId = :topicId and sortBy = :sortBy")
	suspend fun remoteKeysRepoId(topicId: Long, sortBy: Int): RemoteKeys?


	@Query("DELETE FROM remoteKeys WHERE forumId = :forumId and sortBy = :sortBy")
	suspend fun clearRemoteKeys(forumId: Int, sortBy: Int)
}
