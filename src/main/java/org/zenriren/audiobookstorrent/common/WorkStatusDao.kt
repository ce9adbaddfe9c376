/*
 * Room DAO that exposes the workstatus row for a given sType as a stream.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class WorkStatusDao : LocalDatabaseDao<WorkStatus> {
    @Query("select * from workstatus where sType = :sType")
    protected abstract fun getWorkStatusLive(sType: Int): Flowable<WorkStatus>

    /**
     * Room re-emits on every table write, and distinctUntilChanged drops emissions equal to the
     * previous row.
     */
    fun getWorkStatuses(sType: Int): Flowable<WorkStatus> =
        getWorkStatusLive(sType).distinctUntilChanged()
}
