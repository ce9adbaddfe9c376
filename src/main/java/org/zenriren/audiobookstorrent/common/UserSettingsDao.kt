/*
 * Room DAO for settings rows looked up by name, inheriting its common operations from
 * LocalDatabaseDao.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class UserSettingsDao : LocalDatabaseDao<Setting> {
    @Query("select * from settings where name = :name")
    protected abstract fun getUserSettingsLive(name: String): Flowable<Setting>

    /**
     * Room re-emits on every write to the table, and distinctUntilChanged drops any emission equal
     * to the previous one.
     */
    fun getUserSettings(name: String): Flowable<Setting> =
        getUserSettingsLive(name).distinctUntilChanged()

    @Query("select count(*) from settings where name = :name")
    protected abstract fun settingsCount(name: String): Int

    /**
     * Runs a blocking count query and returns true when at least one row has this name.
     */
    fun isSettingPresent(name: String): Boolean =
        settingsCount(name) > 0
}
