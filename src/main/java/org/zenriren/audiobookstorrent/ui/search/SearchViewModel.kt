package org.zenriren.audiobookstorrent.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel

/**
 * The constructor arguments are not stored or used by any member.
 */
class SearchViewModel(application: Application, topicHref: Int, cookie: String) :
    AndroidViewModel(application) {
}
