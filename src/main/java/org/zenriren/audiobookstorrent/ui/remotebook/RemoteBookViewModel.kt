/*
 * Loads one remote book's stored page and turns it into display data. setBook builds the Rutracker
 * repository on first use, then subscribes to the local page for the given href. Each page
 * emission rebuilds the label/value info list, the description, the image and a flowable of
 * connected topics. isInitSubject brackets this work: false before subscribing, true after the
 * fields are filled, so observers should read the getters only after true. Clicks on connected
 * topics are published through navigateSubject as href/title pairs.
 */
package org.zenriren.audiobookstorrent.ui.remotebook

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlin.collections.emptyList
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.data.RutrackerReprository
import org.zenriren.audiobookstorrent.network.RutrackerApiService

private const val TAG = "REMOTE_BOOK_VM"

class RemoteBookViewModel(application: Application): AndroidViewModel(application) {

    /**
     * Replaced on every page emission. It is null when the page lists no connected books or the
     * Rutracker repository is missing.
     */
    var connectedBooks: Flowable<List<DisplayTopic>>? = null

    /**
     * Kept so that setBook can dispose the previous book's page stream before starting the next
     * one.
     */
    private var pageSubscription: Disposable? = null

    /**
     * Built once, on the first setBook call. Later cookies are ignored because of the null check.
     */
    private var rutrackerRepository: RutrackerReprository? = null

    val repository: LocalLibReprository = LocalLibReprository(LocalBooksDatabase.getDatabase(
        application, viewModelScope
    ))

    /**
     * The backing fields start as empty values and are only ever assigned non-null values, so the
     * !! getters below return empty data before any page arrives.
     */
    private var _bookInfo: List<BookInfo>? = emptyList()

    private var _description: String? = ""

    private var _image: String? = ""

    val bookInfo: List<BookInfo>
        get() = _bookInfo!!

    val description: String
        get() = _description!!

    val image: String
        get() = _image!!

    /**
     * A BehaviorSubject replays its latest flag, so a late observer still learns whether the
     * current page's fields are ready.
     */
    val isInitSubject = BehaviorSubject.create<Boolean>()

    // Subject to emit navigation events (link/title)
    val navigateSubject = BehaviorSubject.create<Pair<Int, String>>()


    /**
     * navigateSubject is also a BehaviorSubject, so a new subscriber receives the most recent
     * click again.
     */
    fun onTopicClicked(href: Int, title: String) {
        navigateSubject.onNext(Pair(href, title))
    }


    fun setBook(bookHref: Int, cookie: String) {
        // The cookie only matters on the first call, when the repository is created.
        if (rutrackerRepository == null) {
            rutrackerRepository = RutrackerReprository(
                LocalBooksDatabase.getDatabase(
                    getApplication(), viewModelScope
                ), RutrackerApiService.create(cookie)
            )
        }

        // Emitted before the new subscription, so observers stop reading fields that still hold
        // the previous book.
        isInitSubject.onNext(false)

        // The previous book's subscription is disposed, so only this book keeps updating these
        // fields.
        pageSubscription?.dispose()
        // The callback runs for each page emission. Every run overwrites all display fields.
        pageSubscription = repository.getPageLive(bookHref).subscribe{page->

            val infoItemsMutable = mutableListOf<BookInfo>()

            // Add items to the list only if their values are not null or empty
            if (!page.author.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Автор:", page.author!!))
            }
            if (!page.year.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Год:", page.year!!))
            }
            if (!page.reader.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Чтец:", page.reader!!))
            }
            if (!page.series.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Серия/Цикл:", page.series!!))
            }
            if (!page.booknum.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Номер книги:", page.booknum!!))
            }
            if (!page.time.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Время:", page.time!!))
            }
            if (!page.janre.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Жанр:", page.janre!!))
            }
            if (!page.category.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Категория:", page.category!!))
            }
            if (!page.issuetype.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Тип издания:", page.issuetype!!))
            }
            if (!page.issue.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Издание:", page.issue!!))
            }
            if (!page.music.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Музыка:", page.music!!))
            }
            if (!page.translation.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Перевод:", page.translation!!))
            }
            if (!page.techdata.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Тех. данные:", page.techdata!!))
            }
            if (!page.cleaned.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Отчищено:", page.cleaned!!))
            }
            if (!page.publisher.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Издатель:", page.publisher!!))
            }
            if (!page.isbn.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("ISBN:", page.isbn!!))
            }
            if (!page.dopinfo.isNullOrEmpty()) {
                infoItemsMutable.add(BookInfo("Доп.инфо:", page.dopinfo!!))
            }

            // The labels keep a fixed order, and null or empty values are skipped. For example, a
            // page with only author and year yields two entries, Автор then Год.
            _bookInfo = infoItemsMutable

            // An empty description or image field gives an empty value, not the previous book's.
            if (!page.description.isNullOrEmpty()){
                _description = page.description!!
            } else {
                _description = ""
            }

            // connected holds comma-separated hrefs. For example, "101,202" becomes [101, 202],
            // which is passed to getBooksByHrefs.
            connectedBooks = if(!page.connected.isNullOrEmpty() && rutrackerRepository != null) {
                val bookHrefs = page.connected!!.split(",").map { it.toInt() }
                rutrackerRepository!!.getBooksByHrefs(bookHrefs)
            } else
                null

            if(!page.image.isNullOrEmpty()) {
                _image = page.image!!
            } else {
                _image = ""
            }

            // Emitted last, once every field and connectedBooks have been set for this page.
            isInitSubject.onNext(true)

        }

    }

}
