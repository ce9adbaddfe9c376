/*
 * Holds the paged topic stream for one subforum and sort order, and relays topic taps. It builds a
 * repository from the local database and from an API service created with the cookie. topics comes
 * from that repository. onTopicClicked pushes the chosen topic into navigateSubject for an
 * observer to act on.
 */
package org.zenriren.audiobookstorrent.ui.rutrackertopics

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.PagingData
import androidx.paging.cachedIn
import io.reactivex.rxjava3.subjects.BehaviorSubject
import kotlinx.coroutines.flow.Flow
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.data.RutrackerReprository
import org.zenriren.audiobookstorrent.network.RutrackerApiService

private const val TAG = "RUTRACKER_TOPICS_VM"

class RutrackerTopicsViewModel(
    application: Application,
    subForum:Int,
    sortBy:Int,
    cookie: String
) : AndroidViewModel(application) {

    val rutrackerReprository = RutrackerReprository(
        LocalBooksDatabase.getDatabase(application,viewModelScope),
        RutrackerApiService.create(cookie)
    )

    /**
     * A BehaviorSubject replays the latest Pair(href, title) to each new subscriber, so a
     * subscriber attaching after a tap still receives it.
     */
    val navigateSubject :BehaviorSubject<Pair<Int,String>> = BehaviorSubject.create()

    /**
     * cachedIn shares the loaded pages with every collector until viewModelScope is cancelled.
     */
    @ExperimentalPagingApi
    val topics: Flow<PagingData<DisplayTopic>> = rutrackerReprository.getTopiscStream(subForum,sortBy).cachedIn(viewModelScope)

    fun onTopicClicked(href: Int, title: String) {
        navigateSubject.onNext(Pair(href,title))
    }

}
