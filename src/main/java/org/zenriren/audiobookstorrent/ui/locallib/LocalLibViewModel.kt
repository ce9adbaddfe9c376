/*
 * Holds activity-shared state for the local library. initRepo must run first; it creates the
 * repository and derives rootMediaId from the music service connection. Setting and status changes
 * are written by viewModelScope coroutines on the IO dispatcher, so callers return before the
 * writes land. onMediaClicked checks whether the tapped book is the item already playing, updates
 * its status and position, and starts playback through the service's transport controls. It then
 * posts an (href, title) pair, which the fragment consumes and clears with onFragmentNavigated.
 */
package org.zenriren.audiobookstorrent.ui.locallib

import android.app.Application
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.BookStatusInfo
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.MusicServiceConnection
import org.zenriren.audiobookstorrent.common.UserSettings

private const val TAG = "LOCALLIB"

class LocalLibViewModel(application: Application) : AndroidViewModel(application) {

    var repository: LocalLibReprository? = null
    /**
     * One-shot navigation event; null means nothing is pending.
     */
    private val _navigateToFragment = MutableLiveData<Pair<Int,String>>()
    fun getNavigateToFragment(): LiveData<Pair<Int,String>> {
        return _navigateToFragment
    }
    var rootMediaId:LiveData<String?>? = null
    private var musicServiceConnection:MusicServiceConnection? = null


    fun  initRepo(msConnection:MusicServiceConnection){
        val books_db = LocalBooksDatabase.getDatabase(getApplication(),viewModelScope)
        repository = LocalLibReprository(books_db)
        musicServiceConnection = msConnection

        // The mapping runs on each connection change. It gives the service's root id when
        // connected and null otherwise.
        rootMediaId = msConnection.isConnected.map { isconnected ->
            Log.d("MEDIA","is service contected: $isconnected")
            return@map if (isconnected) {
                musicServiceConnection!!.rootMediaId
            } else {
                null
            }
        }
    }
    fun setZzzTimeVM(time:Int){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository?.updateSetting(UserSettings.zzz_time,time.toString())
            }
        }

    }

    fun toogleZzz(){
        // Toggles based on the current snapshot. A value of "1" turns the timer off; anything
        // else, a missing value included, turns it on and sets the reminder.
        if (repository!!.settings[UserSettings.zzz_enable] == "1") {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    repository?.updateSetting(UserSettings.zzz_enable, "0")
                }
            }
        } else {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    repository?.updateSetting(UserSettings.zzz_enable, "1")
                    repository?.updateSetting(
                        UserSettings.zzz_remind,
                        (Integer.parseInt(repository!!.settings[UserSettings.zzz_time]!!)*60*1000).toString()
                    )
                }
            }
        }

    }


    fun setPlaybackSpeed(speed:Float){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository?.updateSetting(UserSettings.playback_speed,speed.toString())
            }
        }

    }
    override fun onCleared() {
        super.onCleared()
        Log.i("View model","destroyed!")
    }
    fun stopDownload(book:LocalBook){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // Passes only the href and the new status, not the whole book.
                repository?.updateBookStatus(BookStatusInfo(book.href, LocalBooksStatus.STOPPED.status))
            }
        }
    }
    fun removeBook(book:LocalBook){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository?.removeBook(book)
            }
        }
    }
    fun startDownload(book:LocalBook){
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                repository?.updateBookStatus(BookStatusInfo(book.href, LocalBooksStatus.DOWNLOADING.status))
            }

        }
    }
    /**
     * Clears the pending navigation event set by [onMediaClicked].
     */
    fun onFragmentNavigated() {
        // After this, the fragment's null check ignores the value LiveData replays when it
        // observes again.
        _navigateToFragment.value = null
    }
    fun onMediaClicked(book:LocalBook) {
        Log.d(TAG, "On media item clicked ")
        val nowPlaying = musicServiceConnection!!.nowPlaying.value
        var already_playing =false
        var playingHref = -1L
        if(nowPlaying != null ){
          if( nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID) != null){
           var mid = nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!
            // An id without "-" is not treated as a book, so the click falls through to the normal
            // start path.
            if(mid.contains("-")){
                mid = nowPlaying.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)!!.substringBefore("-")
                playingHref = mid.toLong()
                if(playingHref == book.href ){
                    Log.d(TAG, "Boook already playing")
                    already_playing = true
                    // If this book is already playing, only a FINISHED status restarts it from
                    // file 0. Otherwise playback is left alone and only navigation happens.
                    if (book.status == LocalBooksStatus.FINISHED.status) {
                        viewModelScope.launch {
                            withContext(Dispatchers.IO) {
                                Log.d(TAG, "book was finished start from beginign")
                                repository?.updateBook(book.copy(status = LocalBooksStatus.READING.status,
                                    currentFile = 0, playingSec = 0L))
                                repository?.updateSetting(UserSettings.lastplayed, book.href.toString())
                                playMediaId("${book.href}-0")
                            }
                        }
                    }
                }
            }
          }
        }

        // A book that is not playing resumes at its saved currentFile and playingSec, or starts
        // from file 0 if it was FINISHED.
        if(!already_playing) {
            viewModelScope.launch {
                withContext(Dispatchers.IO) {
                    if (book.status == LocalBooksStatus.FINISHED.status) {
                        Log.d(TAG, "book was finished start from beginign")
                        repository?.updateBook(book.copy(status = LocalBooksStatus.READING.status,
                            currentFile = 0, playingSec = 0L))
                        playMediaId("${book.href}-0")
                    } else {
                        repository?.updateBook(book.copy(status = LocalBooksStatus.READING.status))
                        playMediaId("${book.href}-${book.currentFile}")
                        // The seek is sent right after playFromMediaId, without waiting for the
                        // new item to load.
                        seekToPos(book.playingSec)
                    }
                    repository?.updateSetting(UserSettings.lastplayed, book.href.toString())
                }
            }
        }
        // setValue runs at once on the main thread, which the fragment's click handler supplies,
        // before the coroutines above finish. The title keeps only the text before the first "[",
        // so "Name [extra]" gives "Name".
        _navigateToFragment.value = Pair(book.href.toInt(),book.title.substringBefore("[").trim())
    }

    fun playMediaId(mediaId: String) {

        val nowPlaying = musicServiceConnection!!.nowPlaying.value
        val transportControls = musicServiceConnection!!.transportControls


        // Counts as prepared only when the service reports buffering, playing or paused; with no
        // state yet it is false.
        val isPrepared = musicServiceConnection!!.playbackState.value?.let {
            it.state == PlaybackStateCompat.STATE_BUFFERING ||
                it.state == PlaybackStateCompat.STATE_PLAYING ||
                it.state == PlaybackStateCompat.STATE_PAUSED
        } ?: false
        // Clicking the item already loaded toggles it: buffering or playing pauses, and otherwise
        // it plays when a play action is enabled. A different id, or an unprepared player, starts
        // fresh with playFromMediaId.
        if (isPrepared && mediaId ==
            nowPlaying?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)) {
            musicServiceConnection!!.playbackState.value?.let { playbackState ->
                when {
                    playbackState.state == PlaybackStateCompat.STATE_BUFFERING ||
                        playbackState.state == PlaybackStateCompat.STATE_PLAYING ->
                    {
                        transportControls.pause()
                    }
                    (playbackState.actions and PlaybackStateCompat.ACTION_PLAY) != 0L ||
                        ((playbackState.actions and PlaybackStateCompat.ACTION_PLAY_PAUSE) != 0L &&
                            playbackState.state == PlaybackStateCompat.STATE_PAUSED) ->
                        transportControls.play()
                    else -> Log.w(
                        TAG, "Playable item clicked but neither play nor pause are enabled!" +
                    " (mediaId=$mediaId)"
                    )
                }
            }
        } else {
            transportControls.playFromMediaId(mediaId, null)
        }
    }
    fun seekToPos(pos:Long) {
        val transportControls = musicServiceConnection!!.transportControls
        // The position goes straight to the transport controls, which take it in milliseconds.
        transportControls.seekTo(pos)
    }
    /**
     * Forwards to the service; like the other controls, it throws at !! if initRepo has not set
     * the connection.
     */
    fun nextSong() {
        val transportControls = musicServiceConnection!!.transportControls
        transportControls.skipToNext()
    }
    fun prevSong() {
        val transportControls = musicServiceConnection!!.transportControls
        transportControls.skipToPrevious()
    }

}
