package org.zenriren.audiobookstorrent.common

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

/**
 * Generic Room DAO base with typed insert, update and delete operations; both inserts overwrite
 * any row whose key already exists.
 */
interface LocalDatabaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg obj: T)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: T)

    @Update
    fun update(obj: T)

    @Delete
    fun remove(obj: T)


}
