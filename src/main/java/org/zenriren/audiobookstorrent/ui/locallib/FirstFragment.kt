/*
 * Shows the local audiobook library as a list. A tap becomes playback or a download toggle, and a
 * long press becomes a confirmed delete. onCreateView inflates the binding and calls initRepo on
 * the activity-scoped view model; onViewCreated then reads its repository and rootMediaId. Rx
 * subscriptions wait for the repository's init signal and then drive the status hint from the
 * cookie setting and the book count, while a separate subscription feeds book lists into the
 * adapter. Navigation to the player comes from a LiveData event that is cleared after each
 * navigate, and all subscriptions are disposed in onDestroy.
 */
package org.zenriren.audiobookstorrent.ui.locallib

import android.content.DialogInterface
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.SimpleItemAnimator
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File
import kotlin.concurrent.thread
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.databinding.FragmentFirstBinding
import org.zenriren.audiobookstorrent.utils.InjectorUtils

private const val TAG = "MAINFRAME"

class FirstFragment : Fragment() {
    private lateinit var adapter: LocalLibAdapter
    private val localLibViewModel: LocalLibViewModel by activityViewModels()
    /**
     * Ensures the cookie and count subscriptions are created only once, even if isInitSubject
     * emits true again. It is never reset in this class.
     */
    private var isInit = false
    private var initSubscription: Disposable? = null
    private var cookieSubscription: Disposable? = null
    private var bookCountSubscription: Disposable? = null
    private var booksSubscription: Disposable? = null

    private var _binding: FragmentFirstBinding? = null
    /**
     * Throws if read before onCreateView sets _binding.
     */
    private val binding get() = _binding!!
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Subscribes only when the repository exists, which initRepo in onCreateView arranges. The
        // callback runs on the main thread because it changes views.
        initSubscription = localLibViewModel.repository?.isInitSubject
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
            if (it && !isInit) {
                isInit = true
                cookieSubscription = localLibViewModel.repository?.getUserSettingLive(UserSettings.cookies)
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe {
                        // A null or empty cookie shows the login hint. A non-empty cookie leaves
                        // the text and visibility for the count subscription to set.
                        if (it.value.isNullOrEmpty()) {
                            binding.statusInfo.text =
                                "Для работы с каталогом аудиокниг необходимо войти на форум. Нажмите на кнопку справа внизу для входа или регистрации на форуме."
                            binding.statusInfo.visibility = View.VISIBLE
                        }
                    }
                bookCountSubscription = localLibViewModel.repository?.booksCntSubject
                    ?.observeOn(AndroidSchedulers.mainThread())
                    ?.subscribe { bookCount ->
                        Log.d(TAG, "bookCount subject =  $bookCount }")

                        // Zero books with no cookie does nothing here, so the login hint from the
                        // cookie subscription stays. Any non-zero count hides the hint.
                        if (bookCount == 0) {
                            // Reads the settings snapshot, not the live stream. checkNotNull
                            // throws IllegalStateException if the repository is null.
                            val isCookieSet = !checkNotNull(localLibViewModel.repository).settings
                                .get(UserSettings.cookies).isNullOrEmpty()

                            if (isCookieSet) { // Cookies are set but no books
                                binding.statusInfo.text =
                                    "В вашей библиотеке пока нет ни одной книги. Нажмите на плюс для перехода к каталогу. " +
                                            "Когда книга будет добавлена, нажмите на неё, чтобы приостановить/продолжить загрузку. " +
                                            "Приложение обходит блокировки, но закачка начинается с задержкой."
                                binding.statusInfo.visibility = View.VISIBLE
                            }
                        } else {
                            binding.statusInfo.visibility = View.GONE
                        }
                    }




            }
        }


        // Picks the action from the book's status. Playable states open playback, active download
        // states pause, and idle states start the download. Any other status does nothing.
        adapter = LocalLibAdapter(LocalBookListener({ localBook ->
            when (localBook.status) {
                LocalBooksStatus.DONE.status,
                LocalBooksStatus.READING.status,
                LocalBooksStatus.FINISHED.status -> {
                    Log.d(TAG, "Книга загруженна играем")
                    localLibViewModel.onMediaClicked(localBook)
                }

                LocalBooksStatus.DOWNLOADING.status,
                LocalBooksStatus.HACKING.status -> {
                    Log.d(TAG, "Книга качется ставим паузу")
                    localLibViewModel.stopDownload(localBook)
                }

                LocalBooksStatus.STOPPED.status,
                LocalBooksStatus.ADDED.status,
                LocalBooksStatus.NOFILES.status -> {
                    Log.d(TAG, "Книга не качается, запускаем")
                    localLibViewModel.startDownload(localBook)
                }

            }
        }, { clickedBook ->
            Log.d(TAG, "Долгое нажате, выводим подтверждение удаления ${clickedBook.href}")
            // context?.apply skips the dialog when the fragment has no context. Inside the block,
            // this is the Context given to the builder.
            context?.apply {

                val dialogClickListener =
                    DialogInterface.OnClickListener { dialog, which ->
                        when (which) {
                            DialogInterface.BUTTON_POSITIVE -> {
                                Log.d(TAG, "Согласен на удаление")
                                // Only a DOWNLOADING status sends a stop request here. The stop is
                                // written by a coroutine, so it may not be applied yet when the
                                // status is checked below.
                                if (clickedBook.status == LocalBooksStatus.DOWNLOADING.status) {
                                    Log.d(TAG, "Книга сейчас качается, останавливаем")
                                    localLibViewModel.stopDownload(clickedBook)
                                }
                                // Looks up the repository's copy by href, because clickedBook is
                                // the snapshot bound to the row. With no match, nothing is
                                // deleted.
                                val fullBook =
                                    localLibViewModel.repository?.localBooks?.firstOrNull {
                                        it.href == clickedBook.href
                                    }

                                fullBook?.apply {
                                    // If the repository copy still reads DOWNLOADING, nothing is
                                    // removed, even right after the stop request above.
                                    if (status != LocalBooksStatus.DOWNLOADING.status) {
                                        Log.d(TAG, "Книга не качается удаляем")
                                            Log.d(TAG, "Deleta form databse")
                                            // The database row is removed on a coroutine while the
                                            // file deletion runs on its own thread; neither waits
                                            // for the other.
                                            localLibViewModel.removeBook(this)
                                            // Remove the book's files and folder from storage in the background
                                            thread {
                                                Log.d(TAG, "Ждём чтобы книга точно перестала качаться")
                                                // getExternalFilesDirs returns one entry per storage
                                                // volume, with null for a volume that is not
                                                // mounted; the first entry is primary storage.
                                                var musicDirs = requireContext().getExternalFilesDirs(
                                                    Environment.DIRECTORY_MUSIC
                                                )

                                                // Any value other than "0", null included, counts as
                                                // using the SD card.
                                                val useSdcard =
                                                    checkNotNull(localLibViewModel.repository).settings
                                                        .get(UserSettings.use_sdcard) != "0"

                                                val musicRoot = if (useSdcard) {
                                                    // With the SD card setting on, the second external
                                                    // music dir is used when it exists and is mounted.
                                                    // Otherwise this falls back to the first, so
                                                    // deletion still targets a real root.
                                                    if (musicDirs.size >= 2 && musicDirs[1] != null) musicDirs[1] else musicDirs[0]


                                                } else {
                                                    musicDirs[0]
                                                }
                                                // fileNames holds relative paths joined by "|". Each
                                                // path is deleted together with its ".part" sibling.
                                                // Example: "Book/01.mp3|Book/02.mp3" deletes
                                                // Book/01.mp3, Book/01.mp3.part, Book/02.mp3 and
                                                // Book/02.mp3.part, then the folder "Book".
                                                val filePaths = fileNames.split("|")
                                                filePaths.forEach {
                                                    Log.d(TAG, "Deltiting file $it.part")
                                                    File(musicRoot, "$it.part").delete()
                                                    Log.d(TAG, "Deltiting file $it")
                                                    File(musicRoot, it).delete()
                                                }
                                                // The folder is taken from the text before the first
                                                // "/" in the first entry. If that entry has no "/",
                                                // the whole entry is used as the folder name, and
                                                // deleteRecursively removes that path.
                                                // With no file names yet there is no folder: the root stays.
                                                val folderName = filePaths.first().substringBefore("/")
                                                Log.d(TAG, "Deltiting folder $folderName")
                                                // deleteRecursively also removes any files in the
                                                // folder that fileNames does not list.
                                                if (folderName.isNotEmpty()) File(musicRoot, folderName).deleteRecursively()
                                            }
                                    }
                                }


                            }
                            DialogInterface.BUTTON_NEGATIVE -> {
                                Log.d(TAG, "Не согласен удалять")
                            }
                        }
                    }

                // Both buttons share one listener, which tells them apart by its which argument.
                val builder: AlertDialog.Builder = AlertDialog.Builder(this)
                builder.setTitle("Удалить книгу?")
                    .setMessage(clickedBook.title)
                    .setPositiveButton("Да", dialogClickListener)
                    .setNegativeButton("Нет", dialogClickListener)
                    .create().show()
            }
        }))
        // Stable ids come from the adapter's getItemId, which returns the book's href, so rows
        // keep their identity across list updates.
        adapter.setHasStableIds(true)
        binding.localLibRV.adapter = adapter
        // Each emitted list goes to submitList on the main thread, where it is diffed against the
        // current list with the adapter's DiffCallback.
        booksSubscription = localLibViewModel.repository?.localBooksLive
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe {
                Log.d(TAG, "BOOKS = $it")

                adapter.submitList(it)
            }


        // checkNotNull throws if initRepo has not set rootMediaId. The observer only logs the root
        // id once the service is connected.
        checkNotNull(localLibViewModel.rootMediaId).observe(viewLifecycleOwner) { mediaId ->
            mediaId?.let {
                Log.d(TAG, "service is connected and giving: $it")
            }
        }


        // The event comes from onMediaClicked and carries the book href and title. The cookie
        // setting must be non-null, because !! throws otherwise.
        localLibViewModel.getNavigateToFragment().observe(viewLifecycleOwner) {
            it?.let {
                findNavController().navigate(
                    FirstFragmentDirections.actionFirstFragmentToPlayer(
                        it.first,
                        it.second,
                        localLibViewModel.repository!!.settings.get(UserSettings.cookies)!!
                    )
                )
                // Clearing the event makes the null check above skip the value LiveData replays,
                // so coming back to this view does not navigate again.
                localLibViewModel.onFragmentNavigated()
            }
        }

    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentFirstBinding.inflate(inflater, container, false)
        // Runs on every view creation and replaces the view model's repository and rootMediaId. It
        // must come before onViewCreated, which reads both.
        localLibViewModel.initRepo(InjectorUtils.provideMusicServiceConnection(requireContext()))
        val itemDecor = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        binding.localLibRV.addItemDecoration(itemDecor)
        binding.localLibRV.itemAnimator = DefaultItemAnimator()
        (binding.localLibRV.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        return binding.root
    }

    /**
     * Disposing here, not when the view is destroyed, keeps the subscriptions alive while the
     * fragment sits on the back stack without a view.
     */
    override fun onDestroy() {
        super.onDestroy()
        initSubscription?.dispose()
        cookieSubscription?.dispose()
        bookCountSubscription?.dispose()
        booksSubscription?.dispose()
    }


}
