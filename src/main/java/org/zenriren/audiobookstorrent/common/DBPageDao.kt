/*
 * Base DAO for pages, offering both a deduplicated Flowable stream and a one-shot lookup.
 */
package org.zenriren.audiobookstorrent.common

import io.reactivex.rxjava3.core.Flowable

public abstract class DBPageDao : LocalDatabaseDao<DBPage> {
    protected abstract fun getPageLive(href: Int): Flowable<DBPage>
    fun getPage(href: Int): Flowable<DBPage> =
        getPageLive(href).distinctUntilChanged()

    /**
     * The nullable return type lets a caller handle an href with no row.
     */
    abstract fun getPageByHref(href: Int): DBPage?
}
