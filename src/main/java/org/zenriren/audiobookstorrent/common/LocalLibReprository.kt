/*
 * Keeps user settings and the list of local books cached in memory, fed by database Flowables that
 * are observed on the Android main thread. Setup registers one init step per setting plus a
 * "books" step; each step is cleared by its first database emission, and isInitSubject turns true
 * once none remain. Book counts and the number of books with DONE status are published through
 * BehaviorSubjects. The update methods look up the cached book by href and write a modified copy
 * through the DAO, so their results depend on how fresh the cached list is.
 */
package org.zenriren.audiobookstorrent.common

import android.util.Log

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.subjects.BehaviorSubject

import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "LOCALLIB_REPO"

class LocalLibReprository(internal val localLibDatabase: LocalBooksDatabase) {

    /**
     * A concurrent map because the IO coroutines at setup and the main-thread subscriptions both
     * write to it.
     */
    internal var _settings:MutableMap<UserSettings, String> = ConcurrentHashMap<UserSettings, String>()
    private var _localBooks = emptyList<LocalBook>()
    var isInit = false
    /**
     * The last ready count that was published, so booksReadyCntSubject only emits when the count
     * changes.
     */
    var readyCnt = 0
    // Pending init steps; init is finished once every started step has been stopped
    private val initSequence: MutableMap<String, Boolean> = mutableMapOf()
    /**
     * Both subjects are observed on the main thread, so the plain map initSequence is only touched
     * from there.
     */
    private val startInit:BehaviorSubject<String> = BehaviorSubject.create()
    internal val stopInit:BehaviorSubject<String> = BehaviorSubject.create()
    val isInitSubject:BehaviorSubject<Boolean> = BehaviorSubject.create()
    val booksCntSubject:BehaviorSubject<Int> = BehaviorSubject.create()
    val booksReadyCntSubject:BehaviorSubject<Int> = BehaviorSubject.create()
    var localBooksLive: Flowable<List<LocalBook>>

    init {
        isInitSubject.onNext(false)
        booksCntSubject.onNext(0)
        booksReadyCntSubject.onNext(0)
        startInit.observeOn(AndroidSchedulers.mainThread()).subscribe {
            initSequence[it] = true
        }
        stopInit.observeOn(AndroidSchedulers.mainThread()).subscribe {
            initSequence.remove(it)
            // The isInit guard keeps the true value from being published more than once. Later
            // emissions from a setting or from books also reach here, but they find the map empty
            // and do nothing. Example: settings A and B plus "books" start three steps, and the
            // third first emission to arrive empties the map.
            if (initSequence.isEmpty()&&!isInit) {
                Log.d(TAG, "Init sequence is finished")
                isInitSubject.onNext(true)
                isInit = true
            }
        }

        // A default row is inserted in the background only when no row for that setting name
        // exists yet.
        UserSettings.values().forEach{ userSetting ->
                GlobalScope.launch {
                    withContext(Dispatchers.IO) {
                        if (!localLibDatabase.userSettingsDao().isSettingPresent(userSetting.name)) {
                            Log.d(TAG,"${userSetting.name} = not present - use default")
                            localLibDatabase.userSettingsDao().insert(Setting(userSetting.name, userSetting.default))
                            _settings[userSetting] = userSetting.default
                        }
                    }
                }
            startInit.onNext(userSetting.name)
            // Every emission refreshes the cache. A null value is replaced by the default both in
            // the cache and in the database.
            localLibDatabase.userSettingsDao().getUserSettings(userSetting.name).observeOn(AndroidSchedulers.mainThread())
                .subscribe { setting ->
                    val value = setting.value
                    if (value == null) {
                        Log.d(TAG,"${userSetting.name} = null - use default")
                        GlobalScope.launch(Dispatchers.IO) {
                            localLibDatabase.userSettingsDao().insert(Setting(userSetting.name, userSetting.default))
                        }
                        _settings[userSetting] = userSetting.default
                    }else {
                        Log.d(TAG,"${userSetting.name} = $value")
                        _settings[userSetting]=value
                    }
                    // This runs on every emission, not only the first. Removing a step that is no
                    // longer in the map changes nothing.
                    stopInit.onNext(userSetting.name)

                }
        }
        startInit.onNext("books")
        localBooksLive = localLibDatabase.localBooksDao()
            .getLocalBooks()
        localBooksLive.observeOn(AndroidSchedulers.mainThread())
            .subscribe { books: List<LocalBook> ->
                Log.d(TAG,"Local books is $books")
                // localBooks still returns the previous list here, because _localBooks is
                // reassigned only below. Example: the old list had 3 books and the new one has 4,
                // so 4 is emitted.
                if (books.size!=localBooks.size) {
                    booksCntSubject.onNext(books.size)
                }
                val readyCount = books.filter{it.status==LocalBooksStatus.DONE.status}.size
                if (readyCount!=readyCnt) {
                    readyCnt = readyCount
                    booksReadyCntSubject.onNext(readyCount)
                }

                _localBooks = books
                // Only the first books emission while init is pending finishes the "books" step.
                if (!isInit) {

                    stopInit.onNext("books")
                }

            }
    }

    fun addLocalBook(book: LocalBook) {
        localLibDatabase.localBooksDao().insert(book)
    }


    fun updateSetting(userSettings: UserSettings, value: String) {
        localLibDatabase.userSettingsDao().update(Setting(userSettings.name, value))
        // Other subscribers of the same setting may read settings before this class's own one runs.
        _settings[userSettings] = value

    }
    fun updateBook(localBook: LocalBook) {
        localLibDatabase.localBooksDao().update(localBook)
    }
    fun getUserSettingLive(userSettings: UserSettings) : Flowable<Setting> {
        return localLibDatabase.userSettingsDao().getUserSettings(userSettings.name)
    }

    /**
     * Returns the live concurrent map itself rather than a copy, so callers see later changes.
     */
    val settings: Map<UserSettings, String>
        get() {
            return _settings
        }
    fun getWorkStatusLive(sType: Int):Flowable<WorkStatus> {

        return localLibDatabase.workStatusDao().getWorkStatuses(sType)
    }

    val localBooks: List<LocalBook>
        get() {
            return _localBooks
        }



    fun getBookLive(href:Long): Flowable<LocalBook> {
        return localLibDatabase.localBooksDao().getLocalBook(href)
    }

    fun getPageLive(href:Int): Flowable<DBPage> {
        return localLibDatabase.pageDao().getPage(href)
    }


    /**
     * Returns false if the href is not in the cache or the book has no file names yet. It writes
     * to the database when progress or activePeers differ from the cached book. It returns true
     * only when progress rose by at least 1. Example: cached progress 10 and incoming 12 means a
     * write and true; only the peer count changing means a write and false.
     */
    fun updateBookDownload(downloadInfo: DownloadInfo):Boolean {
        val book = localBooks.find{it.href == downloadInfo.href}
        if (book!=null) {
            if (book.fileNames.isEmpty()) return false
            if (downloadInfo.progress-book.progress!= 0 ||
                book.activePeers != downloadInfo.activePeers) {
                localLibDatabase.localBooksDao().update(book.copy(progress = downloadInfo.progress,
                    activePeers = downloadInfo.activePeers))

            }

            if (downloadInfo.progress-book.progress>=1) {
                return true
            }
        }
        return false

    }

    /**
     * Does nothing if no cached book has this href.
     */
    fun updateBookStatus(bookStatusInfo: BookStatusInfo) {
        val book = localBooks.find{it.href == bookStatusInfo.href}
        book?.apply {

            localLibDatabase.localBooksDao().update(this.copy(status = bookStatusInfo.status))
        }
    }

    fun updateBookFiles(bookFiles: BookFiles) {
        val book = localBooks.find{it.href == bookFiles.href}
        if (book!=null) {
            Log.d(TAG,"update book files $bookFiles")
            // A currentFile that is already set is kept; only 0L is replaced by the incoming
            // value.
            localLibDatabase.localBooksDao().update(book.copy(fileNames=bookFiles.fileNames,
                currentFile = if (book.currentFile==0L) bookFiles.currentFile else book.currentFile,
                fileCnt = bookFiles.fileCnt))
        }else {
            Log.d(TAG,"book not found!!")
        }
    }

    fun removeBook(book: LocalBook) {
        localLibDatabase.localBooksDao().remove(book)
    }
}
