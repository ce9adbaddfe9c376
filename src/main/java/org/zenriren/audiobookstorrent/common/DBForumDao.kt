/*
 * Base DAO for forums that wraps subclass-supplied Flowable queries so subscribers get forum lists
 * and image-string lists only when they change.
 */
package org.zenriren.audiobookstorrent.common

import io.reactivex.rxjava3.core.Flowable

public abstract class DBForumDao : LocalDatabaseDao<DBForum> {
    protected abstract fun getForumsLive(): Flowable<List<DBForum>>
    /**
     * distinctUntilChanged compares each emitted list by List equality, so an identical
     * re-emission of the query result is dropped.
     */
    fun getForums(): Flowable<List<DBForum>> =
        getForumsLive().distinctUntilChanged()

    protected abstract fun getForumImagesLive(href: Int): Flowable<List<String>>
    fun getForumImages(forum: Int): Flowable<List<String>> =
        getForumImagesLive(forum).distinctUntilChanged()
}
