/*
 * Holds a repository built on the local books database and an API service authorised with the
 * given cookie, plus a subject carrying the section to navigate to. onSectionClicked pushes the
 * clicked section's href and title into that subject for an observer to act on.
 */
package org.zenriren.audiobookstorrent.ui.subforums

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.data.RutrackerReprository
import org.zenriren.audiobookstorrent.network.RutrackerApiService

private const val TAG = "SUBFORUMS_VM"

class SubForumsLibViewModel(application: Application, cookie: String, sectHref: Int) :
    AndroidViewModel(application) {

    /**
     * The database is obtained with viewModelScope, so database work started through it is tied to
     * this view model's lifetime.
     */
    val rutrackerReprository: RutrackerReprository = RutrackerReprository(
        LocalBooksDatabase.getDatabase(application, viewModelScope),
        RutrackerApiService.create(cookie)
    )


    /**
     * A BehaviorSubject replays its latest pair to each new subscriber.
     */
    val navigateSubject = BehaviorSubject.create<Pair<Int, String>>()

    fun onSectionClicked(href: Int, title: String) {
        navigateSubject.onNext(Pair(href, title))

    }
}
