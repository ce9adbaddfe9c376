/*
 * Holds state for a catalog screen: a repository built from a cookie, a cached paging stream of
 * topics, and three click streams. setCookie must run before initTopics, because initTopics
 * reaches the stream through the nullable repository. Each click handler pushes an (href, title)
 * pair into its BehaviorSubject.
 */
package org.zenriren.audiobookstorrent.ui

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

private const val TAG = "RUTRACKER_BOOKS_VM"

class RutrackerLibViewModel(application: Application) : AndroidViewModel(application)  {

    var rutrackerReprository : RutrackerReprository? = null
    var topics : Flow<PagingData<DisplayTopic>>? = null

    /**
     * BehaviorSubject keeps the last pair, so a subscriber that attaches after a click still
     * receives it. Nothing here clears it.
     */
    val navigateSubjectSection = BehaviorSubject.create<Pair<Int, String>>()
    val navigateSubjectTopic = BehaviorSubject.create<Pair<Int, String>>()
    val navigateSubjectSubSection = BehaviorSubject.create<Pair<Int, String>>()

    /**
     * Each call builds a new service and repository and replaces the previous ones. Topics from an
     * earlier repository stay until initTopics runs again.
     */
    fun setCookie(cookie: String) {
        val database = LocalBooksDatabase.getDatabase(getApplication(), viewModelScope)
        val retrofitService = RutrackerApiService.create(cookie)
        rutrackerReprository = RutrackerReprository(database, retrofitService)
    }

    fun onSectionClicked(href: Int, title: String) = navigateSubjectSection.onNext(Pair(href, title))

    fun onTopicClicked(href: Int, title: String) = navigateSubjectTopic.onNext(Pair(href, title))

    fun onSubSectionClicked(href: Int, title: String) = navigateSubjectSubSection.onNext(Pair(href, title))

    // Clears the topics when there is no repository or stream yet
    @ExperimentalPagingApi
    fun initTopics(subForum: Int, sortBy: Int){
        // cachedIn keeps loaded pages in viewModelScope, so a new collector reuses them instead of
        // starting the load again.
        topics = rutrackerReprository?.getTopiscStream(subForum, sortBy)?.cachedIn(viewModelScope)
    }


}
