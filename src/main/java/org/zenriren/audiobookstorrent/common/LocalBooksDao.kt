/*
 * A Room DAO streaming local books, either all of them or one by href. Each public method wraps a
 * protected query in distinctUntilChanged, so subscribers see a new value only when the data-class
 * contents differ from the last emission.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Dao
import androidx.room.Query
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class LocalBooksDao : LocalDatabaseDao<LocalBook> {
    @Query("select * from localbook")
    protected abstract fun getLocalBooksLive(): Flowable<List<LocalBook>>

    fun getLocalBooks(): Flowable<List<LocalBook>> {
        return getLocalBooksLive().distinctUntilChanged()
    }

    @Query("select * from localbook where href=:bookId")
    protected abstract fun getLocalBookLive(bookId: Long): Flowable<LocalBook>

    fun getLocalBook(bookId: Long): Flowable<LocalBook> {
        return getLocalBookLive(bookId).distinctUntilChanged()
    }
}
