/*
 * A Room DAO that streams subforum data: the subforums of a forum, and images from the topic pages
 * of a subforum. Each public method wraps a protected Room query in distinctUntilChanged, so
 * subscribers get a new list only when its contents differ from the previous one.
 */
package org.zenriren.audiobookstorrent.common

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RewriteQueriesToDropUnusedColumns
import io.reactivex.rxjava3.core.Flowable

@Dao
abstract class DBSubForumDao : LocalDatabaseDao<DBSubForum> {

    fun getSubForumImages(subForum: Int): Flowable<List<String>> {
        return getSubForumImagesLive(subForum).distinctUntilChanged()
    }

    /**
     * Returns at most ten image values from dbpage rows whose href matches a topic in the subforum
     * with sortBy 1. The query has no order by clause, so which ten come back is not fixed.
     */
    @Query("select D.image from dbtopic T, dbpage D where T.subforum=:href and T.sortBy=1 and D.href=T.href limit 10")
    protected abstract fun getSubForumImagesLive(href: Int): Flowable<List<String>>

    /**
     * Joins the forum to its subforums, ordered by title; only the subforum columns
     * are kept for the result.
     */
    @RewriteQueriesToDropUnusedColumns
    @Query("select * from dbforum,dbsubforum where dbforum.href=:forum and dbforum.href=dbsubforum.forum order by dbsubforum.title")
    protected abstract fun getSubForumsLive(forum: Int): Flowable<List<DBSubForum>>

    fun getSubForums(forum: Int): Flowable<List<DBSubForum>> {
        return getSubForumsLive(forum).distinctUntilChanged()
    }
}
