/*
 * A Room DAO over cached subforum topic listings. It pages topics for display, streams display
 * rows for a set of hrefs, clears cached listings, and tells callers whether a page is cached and
 * still fresh. Topic rows are joined to dbdisplaytopic by href to get what is shown. In getTopics,
 * a sortBy value of 10 selects seed ordering. hasData, isOutdated and clearTopics match their
 * sortBy argument against the sortOrd column.
 */
package org.zenriren.audiobookstorrent.common

import android.util.Log

import androidx.paging.PagingSource
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction

import io.reactivex.rxjava3.core.Flowable

import java.util.Calendar

@Dao
abstract class DBTopicDao : LocalDatabaseDao<DBTopic> {

    /**
     * Room pages the results. The LEFT JOIN keeps topics that have no display row, and CAST makes
     * href sort as a number.
     */
    @Transaction
    @Query("select D.href, D.title, D.image, D.seeeddate, D.seeeddate, D.size from dbtopic T LEFT JOIN dbdisplaytopic D ON T.href=D.href WHERE T.subforum=:subforum order by CAST(T.href AS INTEGER)")
    protected abstract fun getTopicsLiveDate(subforum: Int, sortBy: Int, sortOrd: Int) : PagingSource<Int,DisplayTopic>

    /**
     * Multiplying seed by 1 makes SQLite compare the values as numbers, so a seed of 10 sorts
     * above 9 even when it is stored as text.
     */
    @Transaction
    @Query("select D.href, D.title, D.image, D.seeeddate, D.seeeddate, D.size from dbtopic T LEFT JOIN dbdisplaytopic D ON T.href=D.href WHERE T.subforum=:subforum order by D.seed*1 DESC")
    protected abstract fun getTopicsLiveSeed(subforum: Int, sortBy: Int, sortOrd: Int) : PagingSource<Int,DisplayTopic>

    @Transaction
    @Query("select D.href, D.title, D.image, D.seeders, D.leechers, D.size from dbdisplaytopic D WHERE D.href in (:hrefs) order by D.added DESC")
    protected abstract fun getTopicsByHrefsLive(hrefs: List<Int>) : Flowable<List<DisplayTopic>>


    @Transaction
    @Query("select D.href, D.title, D.image, D.seeders, D.leechers, D.size from dbdisplaytopic D WHERE D.href in (:hrefs) order by D.seed*1 DESC")
    protected abstract fun getTopicsByHrefsSeedLive(hrefs: List<Int>) : Flowable<List<DisplayTopic>>

    @Transaction
    @Query("SELECT COUNT(T.href) from dbtopic T WHERE T.subforum=:subforum and T.start=:start and T.sortOrd=:sortBy")
    protected abstract fun getTopicsByPageCnt(subforum: Int, start: Int, sortBy: Int) : Int

    @Transaction
    @Query("select T.modified  from dbtopic T WHERE T.subforum=:subforum and T.start=:start and T.sortOrd=:sortBy")
    protected abstract fun getModifedBySubForum(subforum: Int, start: Int, sortBy: Int) : Long


    /**
     * sortBySeed picks ordering by seed instead of by added time; repeated equal lists are not
     * emitted again.
     */
    fun getTopicsByHrefs(hrefs : List<Int>, sortBySeed :Boolean = false): Flowable<List<DisplayTopic>> {
        return if (sortBySeed) {
                getTopicsByHrefsSeedLive(hrefs).distinctUntilChanged()
            }
            else {
                getTopicsByHrefsLive(hrefs).distinctUntilChanged()
            }
    }

    @Query("DELETE FROM dbtopic WHERE subforum=:subforum and sortOrd=:sortBy")
    protected abstract fun clearTopicsOrd(subforum: Int, sortBy: Int, sortOrd: Int)

    /**
     * Both branches pass the same arguments. Rows are deleted where sortOrd equals sortBy, and the
     * third argument is not bound in the query.
     */
    fun clearTopics (subforum: Int, sortBy: Int) {
            if (sortBy == 10) {
                clearTopicsOrd(subforum, sortBy, 2)
            }
        else
            {
                clearTopicsOrd(subforum, sortBy, 2)
            }
    }


    fun getTopics (subforum: Int,sortBy: Int) : PagingSource<Int,DisplayTopic> {
            if (sortBy == 10) {
                Log.d("DATABASE","returningn books sorted by SeedCnt")
                return getTopicsLiveSeed(subforum, sortBy, 2)
            }
            else {
                return getTopicsLiveDate(subforum, sortBy, 2)
            }
        }

    fun hasData(subforum: Int, page : Int, sortBy : Int) : Boolean {
        // Each page holds 50 topics, so page 2 checks the rows stored with start 100.
        val pageStart = page*50
        val count = getTopicsByPageCnt(subforum,pageStart,sortBy)
        Log.d("DATABASE","Topics for page =$page count=$count")
        return count > 0
    }

    fun isOutdated(subforum: Int, start: Int, sortBy: Int): Boolean {
        Log.d("DATABASE","is outdated getModifiedBySUbForum = ${getModifedBySubForum(subforum,start,sortBy)} curtime = ${Calendar.getInstance().timeInMillis}")
        // A row counts as stale after one hour: with modified 1,000,000 and now 4,700,000,
        // 4,600,000 < 4,700,000 gives true.
        return getModifedBySubForum(subforum,start,sortBy)+3600000 < Calendar.getInstance().timeInMillis // hour old
    }

}
