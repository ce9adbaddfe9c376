/*
 * Keeps a Room database filled from the remote service and serves data from it. At construction it
 * observes the forum table: an empty table starts a one-time seed of forums, subforums, paging
 * keys, topics and pages, and a non-empty one is cached for getForums. Topic lists are paged from
 * Room, while a remote mediator loads network data into the same tables. Lookups by href fetch any
 * topics missing from the database, search results are stored as pages before their hrefs are
 * returned, and torrent bytes are copied into a caller-supplied stream.
 */
package org.zenriren.audiobookstorrent.data

import android.util.Log

import androidx.paging.ExperimentalPagingApi
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.room.withTransaction

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable

import java.io.FileOutputStream
import java.net.ConnectException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow

import org.zenriren.audiobookstorrent.common.DBForum
import org.zenriren.audiobookstorrent.common.DBPage
import org.zenriren.audiobookstorrent.common.DBSubForum
import org.zenriren.audiobookstorrent.common.DBTopic
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.RemoteKeys
import org.zenriren.audiobookstorrent.network.RutrackerApiService

class RutrackerReprository(private val localBooksDatabase: LocalBooksDatabase, private val rutrackerApiService: RutrackerApiService) {
    /**
     * Cached forum list, written only from a non-empty emission of forumsLive; it stays empty
     * until then.
     */
    private var _forums: List<DBForum> = listOf<DBForum>()
    val forumsLive =  localBooksDatabase.forumDao().getForums()

    init {
        forumsLive.subscribe {
            // An empty emission starts a network seed on GlobalScope, and a non-empty one replaces
            // the cached list.
            if (it.size == 0) {
                Log.d("RUTRACKER_REPROSITORY", "Looks like database is empty")
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        // The whole seed runs in one transaction, so a failure anywhere rolls back
                        // every insert made so far.
                        localBooksDatabase.withTransaction {
                            val forums = rutrackerApiService.getDatabase()

                            Log.d("RUTRACKER_REPROSITORY", "databse = " + forums)
                            for (forum in forums) {
                                Log.d("RUTRACKER_REPROSITORY", "work with forum [" + forum.href +"] " + forum.title)
                                localBooksDatabase.forumDao().insert(DBForum(forum.href, forum.title ))

                                for (subforum in forum.subforums) {
                                    localBooksDatabase.subForumDao().insert(DBSubForum(subforum.href, forum.href, subforum.title, subforum.modified) )

                                    // Each topic gets a key under sort order 1 with no previous
                                    // key and next key 1, so a topic href of "123" becomes topicId
                                    // 123; a non-numeric href makes toLong throw and aborts the
                                    // transaction.
                                    val subforumKeys = subforum.topics.map { topic ->
                                        RemoteKeys(
                                            topicId = topic.href.toLong(),
                                            forumId = subforum.href,
                                            sortBy = 1,
                                            prevKey = null,
                                            nextKey = 1
                                        )
                                    }

                                    // Clearing first makes the keys for this subforum and sort
                                    // order replace the stored ones rather than pile up.
                                    localBooksDatabase.remoteKeysDao()
                                        .clearRemoteKeys(
                                            forumId = subforum.href,
                                            sortBy = 1
                                        )
                                    localBooksDatabase.remoteKeysDao().insertAll(subforumKeys)


                                    for (topic in subforum.topics) {
                                        localBooksDatabase.topicDao().insert(DBTopic(topic.id, topic.href, topic.subforum, topic.start, topic.sortBy, topic.sortOrd, topic.modified) )
                                        localBooksDatabase.pageDao().insert((topic.page.toDBPage()))
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                Log.d("RUTRACKER_REPROSITORY", "Got Forums form database " + it)
                _forums = it
            }
        }
    }

    /**
     * Returns the cached list without querying, so it can be empty before the first non-empty
     * emission.
     */
    fun getForums() : List<DBForum> {
        return _forums
    }

    @OptIn(ExperimentalPagingApi::class)
    fun getTopiscStream(subforumId: Int, sortBy: Int): Flow<PagingData<DisplayTopic>> {
        // Pages come from Room in chunks of 50, with 100 rows on the first load; the factory
        // builds a fresh paging source each time the old one is invalidated.
        return Pager(
            config = PagingConfig(pageSize = 50, enablePlaceholders = false, initialLoadSize = 100),
            remoteMediator = TopicsRemoteMediator(subforumId,
                    rutrackerApiService,
                    localBooksDatabase,
                    sortBy),
            pagingSourceFactory = { localBooksDatabase.topicDao().getTopics(subforumId, sortBy)  }
        ).flow
    }

    suspend fun isLoggedIn() : String {
        val loginResponse = rutrackerApiService.isLogin()
        return loginResponse.login
    }

    fun getForumImages(href: Int) : Flowable<List<String>>{
        return localBooksDatabase.forumDao().getForumImages(href)
    }

    fun getSubForumImages(href: Int) : Flowable<List<String>> {
        return localBooksDatabase.subForumDao().getSubForumImages(href)
    }

    fun getSubForumsLive(href: Int) : Flowable<List<DBSubForum>> {
        return localBooksDatabase.subForumDao().getSubForums(href)
    }

    /**
     * The !! throws NullPointerException when no page is stored for the href.
     */
    fun getBookByHref(href: Int) : DBPage {
        return localBooksDatabase.pageDao().getPageByHref(href)!!
    }

    fun getBooksByHrefs(hrefs: List<Int>, sortBySeed: Boolean = false): Flowable<List<DisplayTopic>> {
        val books = localBooksDatabase.topicDao().getTopicsByHrefs(hrefs, sortBySeed )

        // The subscriber disposes its own subscription after the first emission, so missing hrefs
        // are fetched at most once per call; each call keeps its own subscription.
        var get_book_subscr : Disposable? = null
        get_book_subscr = books.subscribe {
            // Keys the returned topics by href; if two rows share an href, the later one wins.
            val found_books = it.map({it.href to it}).toMap()

            val books_need_to_update = mutableListOf<Int>()
            // Example: for hrefs [1, 2, 3] with only 1 and 3 found, only 2 is requested, as the
            // string "2"; for missing [2, 5] the string is "2,5".
            for (href in hrefs) {
                if (!found_books.containsKey(href)) {
                    Log.d("RUTRACKER_REPROSITORY", "have no info about topic " + href)
                    books_need_to_update.add(href)
                }
            }
            if (books_need_to_update.size > 0) {
                GlobalScope.launch {
                    val string_books_to_update = books_need_to_update.joinToString(",")
                    val resp_page = rutrackerApiService.getTopicsByHrefs(string_books_to_update)

                    for (page_book in resp_page) {
                        // Null entries in the response are skipped, not inserted.
                        if (page_book != null)
                            localBooksDatabase.pageDao().insert(page_book.toDBPage())
                    }
                }
            }
            get_book_subscr?.dispose()
        }
        // Returns the query itself, so callers subscribe separately and see the rows again once
        // the fetched pages are inserted.
        return books
    }

    /**
     * Stores every result as a page before returning the hrefs in response order, so a later href
     * lookup can read them locally.
     */
    suspend fun searchBook(search_query: String): List<Int> {
        val resp_topics = rutrackerApiService.getTopicsBySearch(search_query)
        for (topic in resp_topics) {
            Log.d("RUTRACKER_REPROSITORY", "Found topic " + topic.href)
            localBooksDatabase.pageDao().insert(topic.toDBPage())
        }
        return resp_topics.map { it.href}
    }

    suspend fun downloadTorrent(bookId: Int, outputStream: FileOutputStream) {
        withContext(Dispatchers.IO) {
            // execute() is a blocking call, which is why this runs on the IO dispatcher.
            val response = rutrackerApiService.downloadTorrent(bookId).execute()
            if (!response.isSuccessful) {
                Log.d("RUTRACKER_REPROSITORY", "file downloaded")
                throw ConnectException("Error with file download")
            }
            // A null body writes nothing, and the stream is left open for the caller to close.
            response.body()?.byteStream()?.copyTo(outputStream)
        }
    }


}
