/*
 * A Paging 3 RemoteMediator that fills a Room cache with one forum's topic list from the remote
 * API, for a pager of DisplayTopic items. load turns the load type into a page number using the
 * RemoteKeys row stored beside each topic. Each row is keyed by the topic's href read as a number,
 * plus the sort mode. It then fetches a 50-topic page by offset when that page is not cached, or
 * fetches page 0 again when the cache reports it outdated. Topics, pages and keys are written in
 * one transaction. The three key lookups read only items already present in the current
 * PagingState.
 */
package org.zenriren.audiobookstorrent.data

import android.util.Log
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import androidx.room.withTransaction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.DBPage
import org.zenriren.audiobookstorrent.common.DBTopic
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.RemoteKeys
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import retrofit2.HttpException
import java.io.IOException
import java.io.InvalidObjectException

/**
 * Each instance serves one forum and one sort mode, and both are passed to every DAO query and API
 * call, so cached topics and keys are scoped by forumId and sortBy.
 */
@OptIn(ExperimentalPagingApi::class)
class TopicsRemoteMediator(
    private val forumId: Int,
    private val rutrackerApiService: RutrackerApiService,
    private val database: LocalBooksDatabase,
    private val sortBy: Int
) : RemoteMediator<Int, DisplayTopic>() {
    /**
     * Finds the last non-empty loaded page and looks up the key of its last topic. It returns null
     * when nothing is loaded yet, which makes APPEND start at page 1.
     */
    private suspend fun getRemoteKeyForLastItem(state: PagingState<Int, DisplayTopic>): RemoteKeys? {
        return state.pages.lastOrNull { it.data.isNotEmpty() }?.data?.lastOrNull()?.let { topic ->
            database.remoteKeysDao().remoteKeysRepoId(topic.href.toLong(), sortBy)
                .also {
                    Log.d(
                        "TOPICS_MEDIATOR",
                        "Last item remote key for ${topic.href} is $it count = ${state.pages.lastOrNull { page -> page.data.isNotEmpty() }?.data?.size}"
                    )
                }
        }
    }

    /**
     * Works like the last-item lookup but uses the first topic of the first non-empty page. A null
     * result makes PREPEND report the end of pagination.
     */
    private suspend fun getRemoteKeyForFirstItem(state: PagingState<Int, DisplayTopic>): RemoteKeys? {
        Log.d("TOPICS_MEDIATOR", "get remote keys for firs Item")

        return state.pages.firstOrNull { it.data.isNotEmpty() }?.data?.firstOrNull()?.let { topic ->
            Log.d("TOPICS_MEDIATOR", "getFor First item remote key for ${topic.href}")
            database.remoteKeysDao().remoteKeysRepoId(topic.href.toLong(), sortBy)
        }
    }

    private suspend fun getRemoteKeyClosestToCurrentPosition(
        state: PagingState<Int, DisplayTopic>
    ): RemoteKeys? {
        // The anchor position locates the nearest loaded topic. It is null before anything is
        // accessed, so REFRESH falls back to page 0.
        return state.anchorPosition?.let { position ->
            state.closestItemToPosition(position)?.let {
                it.href.let {
                    Log.d("TOPICS_MEDIATOR", "getFor closest to pos $it")
                    database.remoteKeysDao().remoteKeysRepoId(it.toLong(), sortBy)
                }

            }
        }
    }


    override suspend fun load(
        loadType: LoadType,
        state: PagingState<Int, DisplayTopic>
    ): MediatorResult {
        val page = when (loadType) {
            LoadType.REFRESH -> {
                Log.d("TOPICS_MEDIATOR", "REFRESH")
                val remoteKeys = getRemoteKeyClosestToCurrentPosition(state)
                // The stored nextKey is one past the page the anchor topic came from, so
                // subtracting 1 reloads that same page. A key with nextKey 4 refreshes page 3, and
                // no key refreshes page 0.
                remoteKeys?.nextKey?.minus(1) ?: 0
            }

            LoadType.PREPEND -> {
                val remoteKeys = getRemoteKeyForFirstItem(state)
                Log.d("TOPICS_MEDIATOR", "RemoteKeys PREPEND are $remoteKeys")
                if (remoteKeys == null) {
                    return MediatorResult.Success(
                        endOfPaginationReached = true
                    )
                }

                // Topics from page 0 are stored with a null prevKey, so prepending stops at the
                // first page.
                val prevKey = remoteKeys.prevKey
                Log.d("TOPICS_MEDIATOR", "prevKey is $prevKey")
                if (prevKey == null) {
                    Log.d("TOPICS_MEDIATOR", "prevKey is null return")
                    return MediatorResult.Success(
                        endOfPaginationReached = true
                    )
                }
                prevKey
            }

            LoadType.APPEND -> {
                val remoteKey = getRemoteKeyForLastItem(state)
                Log.d("TOPICS_MEDIATOR", "APPEND $remoteKey")

                if (remoteKey == null) {
                    // With no loaded item, APPEND begins at page 1, since page 0 is the page
                    // REFRESH loads when it has no key.
                    1 // load first page
                } else remoteKey.nextKey
                    ?: // A stored remote key must always carry a next key for APPEND
                    throw InvalidObjectException("Remote key should not be null for $loadType")
            }
        }
        Log.d("TOPICS_MEDIATOR", "curpage page is $page")
        try {
            var endOfPaginationReached = false

            // Database and network work run on the IO dispatcher. endOfPaginationReached is set
            // inside this block and read after it returns.
            withContext(Dispatchers.IO) {
                // A page already cached for this forum and sort is not fetched again. The
                // exception is page 0, which the branch below checks for staleness.
                if (!database.topicDao().hasData(forumId, page, sortBy)) {
                    // The API is addressed by offset, 50 topics per page, so page 3 asks for
                    // offset 150.
                    val networkTopics = rutrackerApiService.getTopics(forumId, page * 50, sortBy, 2)
                    Log.d("TOPICS_MEDIATOR", "Topics from server = ${networkTopics.map { it.href }}")

                    // If we got an empty list
                    // which indicates that there are no more topics to load,
                    // we tell the Paging library that we’ve reached the end of paging
                    if (networkTopics.isEmpty()) {
                        endOfPaginationReached = true
                    } else {
                        // Clearing on REFRESH and inserting the new rows share one transaction, so
                        // the emptied tables are never visible on their own.
                        database.withTransaction {
                            if (
                                loadType == LoadType.REFRESH
                            ) {
                                Log.d(
                                    "MEDIATOR",
                                    "Is REFRESH clear database forum=$forumId, page=$page, sortBy=$sortBy"
                                )
                                database.remoteKeysDao()
                                    .clearRemoteKeys(forumId, sortBy)
                                database.topicDao().clearTopics(forumId, sortBy)
                            }
                            // All topics of one page share the same keys: page 2 gets prevKey 1
                            // and nextKey 3, while page 0 gets a null prevKey.
                            // endOfPaginationReached is still false on this path, so nextKey is
                            // always page + 1.
                            val prevKey = if (page == 0) null else page - 1
                            val nextKey = if (endOfPaginationReached) null else page + 1


                            val keys = networkTopics.map { networkTopic ->
                                RemoteKeys(
                                    topicId = networkTopic.href.toLong(), forumId = forumId, sortBy = sortBy,
                                    prevKey = prevKey, nextKey = nextKey
                                )
                            }
                            Log.d("TOPICS_MEDIATOR", "++ new topics prev = $prevKey next = $nextKey")
                            // Keys are stored under the numeric href that the lookup helpers above
                            // query.
                            database.remoteKeysDao().insertAll(remoteKey = keys)
                            val dbTopics: MutableList<DBTopic> = mutableListOf()
                            val dbPages: MutableList<DBPage> = mutableListOf()
                            // Each network topic yields one topic row and one page row, collected
                            // so each table gets a single bulk insert.
                            networkTopics.forEach {
                                dbTopics.add(
                                    DBTopic(
                                        it.id,
                                        it.href,
                                        it.subforum,
                                        it.start,
                                        it.sortBy,
                                        it.sortOrd,
                                        it.modified
                                    )
                                )
                                dbPages.add(it.page.toDBPage())
                            }
                            database.topicDao().insert(
                                *dbTopics.toTypedArray()
                            )
                            database.pageDao().insert(*dbPages.toTypedArray())
                        }
                    }
                } else if (page == 0) {
                    // The first page is cached: reload it when the cached copy is outdated
                    val outdated = database.topicDao().isOutdated(forumId, page * 50, sortBy)
                    Log.d("TOPICS_MEDIATOR", "check is page=$page it outdated = $outdated")
                    // Unlike the uncached path, this one fetches before opening the transaction,
                    // does not test for an empty reply and inserts row by row. An empty reply
                    // still clears the cached topics and keys.
                    if (outdated) {
                        val networkTopics = rutrackerApiService.getTopics(forumId, page * 50, sortBy, 2)
                        // page is 0 here, so prevKey is null and nextKey is 1.
                        val prevKey = if (page == 0) null else page - 1
                        val nextKey = if (endOfPaginationReached) null else page + 1
                        val keys = networkTopics.map { networkTopic ->
                            RemoteKeys(
                                topicId = networkTopic.href.toLong(), forumId = forumId, sortBy = sortBy,
                                prevKey = prevKey, nextKey = nextKey
                            )
                        }
                        database.withTransaction {
                            // This drops the cached topics and keys of every page for this forum
                            // and sort, not just page 0, before the fresh page 0 rows are written.
                            database.topicDao().clearTopics(forumId, sortBy)
                            database.remoteKeysDao()
                                .clearRemoteKeys(forumId, sortBy)
                            database.remoteKeysDao().insertAll(remoteKey = keys)
                            networkTopics.forEach {
                                database.topicDao().insert(
                                    DBTopic(
                                        it.id,
                                        it.href,
                                        it.subforum,
                                        it.start,
                                        it.sortBy,
                                        it.sortOrd,
                                        it.modified
                                    )
                                )
                                database.pageDao().insert(it.page.toDBPage())
                            }
                        }
                    }
                }
            }
            Log.d("TOPICS_MEDIATOR", "end of pagination = $endOfPaginationReached")
            // The flag is true only when the uncached path got an empty list from the server.
            // Otherwise Paging may request further pages.
            return MediatorResult.Success(
                endOfPaginationReached = endOfPaginationReached
            )
        } catch (e: IOException) {
            // Network and HTTP failures become an Error result for Paging to report. Other
            // exceptions propagate, including the InvalidObjectException raised before the try
            // block.
            return MediatorResult.Error(e)
        } catch (e: HttpException) {
            return MediatorResult.Error(e)
        }
    }
}
