package org.zenriren.audiobookstorrent.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * Log tag for the search view model.
 */
private const val TAG = "RUTRACKER_SEARCH_VM"

/**
 * The constructor arguments are not stored or used by any member.
 */
class SearchViewModel(application: Application, topicHref: Int, cookie: String) :
    AndroidViewModel(application) {
}
