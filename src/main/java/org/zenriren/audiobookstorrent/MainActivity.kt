/*
 * Hosts the navigation graph for the audiobook app: it swaps the floating buttons, toolbar title
 * and menu for each destination, and keeps downloads in step with the local library. Once the
 * local repository reports it is initialised, doOnInit runs a single time. It subscribes to the
 * stored cookie to build the remote repository and check the login, subscribes to the book list to
 * enqueue download work or adjust statuses, and registers the destination listener. The book rows
 * act as a shared state machine: ADDED moves to HACKING, HACKING to DOWNLOADING, READING to
 * NOFILES, with queuedHrefs remembering which hrefs this activity has already enqueued.
 * navController must be assigned in onCreate before that initialisation, because doOnInit and
 * showPlusOrLogin both use it.
 */
package org.zenriren.audiobookstorrent

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.material.floatingactionbutton.FloatingActionButton
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.CompositeDisposable
import java.io.File
import java.io.IOException
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.zenriren.audiobookstorrent.common.LocalBook
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.LocalBooksStatus
import org.zenriren.audiobookstorrent.common.LocalLibReprository
import org.zenriren.audiobookstorrent.common.MusicServiceConnection
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.data.RutrackerReprository
import org.zenriren.audiobookstorrent.media.MusicService
import org.zenriren.audiobookstorrent.network.DownloadWorker
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import org.zenriren.audiobookstorrent.ui.locallib.FirstFragmentDirections
import org.zenriren.audiobookstorrent.ui.player.PlayerArgs
import org.zenriren.audiobookstorrent.ui.remotebook.RemoteBookFragmentArgs
import org.zenriren.audiobookstorrent.ui.remotebook.RemoteBookFragmentDirections
import org.zenriren.audiobookstorrent.ui.rutrackerforums.RutrackerBooksArgs
import org.zenriren.audiobookstorrent.ui.rutrackerforums.RutrackerBooksDirections
import org.zenriren.audiobookstorrent.ui.rutrackertopics.TopicsListArgs
import org.zenriren.audiobookstorrent.ui.rutrackertopics.TopicsListDirections
import org.zenriren.audiobookstorrent.ui.subforums.SubForumsArgs
import org.zenriren.audiobookstorrent.ui.subforums.SubForumsDirections
import org.zenriren.audiobookstorrent.utils.getFolderSize

private const val TAG = "MAIN_ACTIVITY"
private const val YANDEX_MOBILE_ADS_TAG = "YandexMobileAds"

class MainActivity : AppCompatActivity() {
    /**
     * Assigned only inside the cookie subscription when a non-empty cookie arrives, so reading it
     * earlier throws an UninitializedPropertyAccessException.
     */
    internal lateinit var rutrackerReprository: RutrackerReprository

    /**
     * Built on first access, which happens in onCreate through isInitSubject, so the database is
     * opened with this activity's lifecycleScope.
     */
    internal val localLibReprository: LocalLibReprository by lazy {
        val localBooksDatabase = LocalBooksDatabase.getDatabase(applicationContext, lifecycleScope)
        LocalLibReprository(localBooksDatabase)
    }

    internal lateinit var navController: NavController
    /**
     * Stays null when the permission check fails and the request is later denied; onDestroy
     * releases it only if it was created.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    /**
     * Stops showPlusOrLogin from rebinding the plus button on repeated cookie emissions; every
     * destination change resets it to false.
     */
    private var plusShown : Boolean = false
    private var currentTopcHref: Int = 0
    private var onTopicsRefresh: Boolean = false
    private var isInit: Boolean = false
    /**
     * Used as a set of book hrefs that this activity instance has enqueued; the value is always 1.
     * It starts empty on each new activity, so books already DOWNLOADING are enqueued again, and
     * the KEEP work policy in addTorrent absorbs the duplicate.
     */
    private val queuedHrefs: MutableMap<Long, Int> = mutableMapOf<Long, Int>()
    private lateinit var musicServiceConnection : MusicServiceConnection
    /**
     * Set after a book is added from the remote book screen, so the library screen then offers a
     * back button to the remote pages.
     */
    private var hasDownloadBook: Boolean = false
    private var adView: AdView? = null
    private var isFreeAp: Boolean = false
    private var mInterstitialAd: InterstitialAd? = null
    /**
     * Collects the cookie, book-list and init subscriptions so onDestroy can cancel them together.
     */
    private val subscriptions = CompositeDisposable()


    /**
     * Returns an anchored adaptive banner size whose width is the content view's width converted
     * from pixels to dp.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<View>(R.id.content_main).width.toFloat()
        // Before layout the view's width is 0, so the full display width is used instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts to dp, for example 1080 px at density 2.75 gives 392.7, truncated to 392.
        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Points the main button either at the login screen or at the forum list, depending on whether
     * a cookie is stored. The cookie is read from the repository's in-memory settings each time.
     */
    internal fun showPlusOrLogin() {
        Log.d(TAG, "show plus o login cookies set = " +
                !localLibReprository.settings[UserSettings.cookies].isNullOrEmpty()
        )
        val fab: FloatingActionButton = findViewById(R.id.fab)
        // A null or empty cookie always rebinds the button to login, with no plusShown guard, so a
        // cleared cookie turns the button back into login.
        if (localLibReprository.settings[UserSettings.cookies].isNullOrEmpty()) {
            Log.d(TAG, "Need to login")
            fab.setImageResource(R.drawable.ic_enter)
            fab.contentDescription = getString(R.string.need_to_login)
            fab.setOnClickListener {
                navController.navigate(R.id.action_FirstFragment_to_SecondFragment)
            }
            fab.show()
        } else if(!plusShown) {
            plusShown = true
            Log.d(TAG, "Ready to work with rutracker")
            fab.setImageResource(R.drawable.ic_plus)
            fab.contentDescription = getString(R.string.add_book)
            fab.setOnClickListener {
                // The cookie is read again at click time and passed as the navigation argument to
                // the forum list.
                navController.navigate(FirstFragmentDirections.actionFirstFragmentToRutrackerBooks(localLibReprository.settings[UserSettings.cookies]!!))
            }
            fab.show()
        }
    }

    /**
     * Sets up the three long-lived observers; it is called once per activity from the
     * isInitSubject subscription. The destination listener registered here only acts on later
     * navigation changes.
     */
    fun doOnInit() {
        Log.d(TAG, "start observing cookies")
        // Create the observer which updates the UI.
        localLibReprository.getUserSettingLive(UserSettings.cookies)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { userSetting ->
                if (!userSetting.value.isNullOrEmpty()) {
                    // Each non-empty cookie emission builds a fresh repository and API service
                    // from that cookie, replacing any earlier one.
                    val localBooksDatabase =
                        LocalBooksDatabase.getDatabase(applicationContext, lifecycleScope)
                    rutrackerReprository = RutrackerReprository(
                        localBooksDatabase,
                        RutrackerApiService.create(userSetting.value)
                    )

                    // lifecycleScope runs on the main thread, so the toasts below can be shown
                    // directly, and only the settings write moves to IO.
                    lifecycleScope.launch {
                        try {
                            // A null or empty result counts as a rejected cookie, whether it has
                            // expired or the account is blocked.
                            val currentUser = rutrackerReprository.isLoggedIn()
                            Log.d(TAG, "is loged in = $currentUser")
                            if (currentUser.isNullOrEmpty()) {
                                Log.d(TAG, "bad cookie")
                                Toast.makeText(
                                    applicationContext,
                                    "Ваши данные для входа устарели, либо Вас заблокировали.",
                                    Toast.LENGTH_LONG
                                ).show()
                                // Writing an empty cookie sends the user back to login: the else
                                // branch below and showPlusOrLogin both treat an empty value as
                                // logged out.
                                withContext(Dispatchers.IO) {
                                    localLibReprository.updateSetting(UserSettings.cookies, "")
                                    Log.d(TAG, "Clear cookies in database")
                                }
                            } else {
                                Toast.makeText(
                                    applicationContext,
                                    "Вы пользуетесь rutracker.org как " + currentUser,
                                    Toast.LENGTH_LONG
                                ).show()
                                Log.d(TAG, "login info is correct")

                            }

                            // The button is only touched on the library screen; other destinations
                            // set up their own button in the listener.
                            if(navController.currentDestination?.id == R.id.FirstFragment) {
                                showPlusOrLogin()
                            }
                        } catch (e: IOException) {
                            // Network failures land here and leave the stored cookie untouched.
                            // This catch must stay ahead of the general Exception one, because
                            // IOException is a subclass and would otherwise never reach it.
                            Log.e(TAG, "Looks like no internet")
                            Toast.makeText(
                                applicationContext,
                                "Нет подключения к серверам :(",
                                Toast.LENGTH_LONG
                            ).show()
                        } catch (e: Exception) {
                            // Any other failure is only logged, so the button is not refreshed for
                            // that emission.
                            Log.e(TAG, "something is wrong " + e.message)
                        }
                    }
                } else {
                    // An empty or missing cookie shows the login button without making a network
                    // call.
                    if(navController.currentDestination?.id == R.id.FirstFragment) {
                        showPlusOrLogin()
                    }
                }
            }.also { subscriptions.add(it) }

        // подписываемся на изменение статуса книг в БД
        localLibReprository.localBooksLive.subscribe {
           // Every emission carries the whole list, so each book's status is re-examined on every
           // change to any book.
           it.forEach { book ->
               when (book.status) {
                   // Enqueues the download only when this activity has not yet queued the href,
                   // for example after a restart with a book left in DOWNLOADING.
                   LocalBooksStatus.DOWNLOADING.status -> {
                       Log.d(TAG, "[${book.href}] Book status Donwloading")
                       if (!queuedHrefs.contains(book.href)) {
                           Log.d(TAG, "[${book.href}] But it is not downloading, adding torrent")
                           // Marked before addTorrent so that a later emission in the same session
                           // does not enqueue it again.
                           queuedHrefs[book.href] = 1
                           addTorrent(book.href, book.title, book.progress)
                       }
                   }
                   // Forgets the href so that a later DOWNLOADING or HACKING status would enqueue
                   // work again.
                   LocalBooksStatus.DONE.status -> {
                       Log.d(TAG, "[${book.href}] Book status DONE")
                       queuedHrefs.remove(book.href)
                   }
                   // HACKING is the state after an auto-started add; it is also enqueued if this
                   // activity has not queued it yet.
                   LocalBooksStatus.HACKING.status -> {
                       Log.d(TAG, "[${book.href}] Book status Hacking")
                       if (!queuedHrefs.contains(book.href)) {
                           Log.d(TAG, "[${book.href}] But it is not downloading, adding torrent")
                           queuedHrefs[book.href] = 1
                           addTorrent(book.href, book.title, book.progress)
                       }

                       // Once the book row reports at least one active peer, the book is promoted
                       // to DOWNLOADING. That write triggers a new emission, which the DOWNLOADING
                       // branch sees as already queued.
                       if(book.activePeers>0) {
                           lifecycleScope.launch {
                               withContext(Dispatchers.IO) {
                                   localLibReprository.updateBook(
                                       book.copy(
                                           status = LocalBooksStatus.DOWNLOADING.status
                                       )
                                   )
                               }
                           }
                       }
                   }
                   // Only clears this activity's record of the href; no WorkManager call is made
                   // here.
                   LocalBooksStatus.STOPPED.status -> {
                       Log.d(TAG, "[${book.href}] Book status Stopped")
                       // Removing the entry lets a later DOWNLOADING or HACKING status enqueue the
                       // book again.
                       if (queuedHrefs.contains(book.href)) {
                           Log.d(TAG, "[${book.href}] But I am downloading it, stop download")
                           queuedHrefs.remove(book.href)
                       }
                   }
                   // With download_on_add set to exactly "1", the book is enqueued and moved to
                   // HACKING. Any other value, including a missing one, leaves it ADDED.
                   LocalBooksStatus.ADDED.status -> {
                       Log.d(TAG, "[${book}.href] Book is added, autostart download if setting")
                       // если стоит настройка автоскачивания, то запускаем скачку
                       if (localLibReprository.settings[UserSettings.download_on_add] == "1") {
                           // Recorded first, so the HACKING emission that follows the update finds
                           // the href already queued.
                           queuedHrefs[book.href] = 1
                           addTorrent(book.href, book.title, book.progress)
                           lifecycleScope.launch {
                               withContext(Dispatchers.IO) {
                                   localLibReprository.updateBook(
                                       book.copy(
                                           status = LocalBooksStatus.HACKING.status
                                       )
                                   )
                               }
                           }
                       }
                   }
                   // Books being read are checked against storage, and the row is flagged NOFILES
                   // when the files are gone.
                   LocalBooksStatus.READING.status -> { // проверка файлов
                       Log.d(TAG, "[${book.href}] Check is files exists")
                       // getExternalFilesDirs returns the primary directory first and, when
                       // present, secondary storage afterwards, with null for unmounted volumes.
                       val pathList = applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)
                       // Any value other than "0" (including a missing setting) selects the second
                       // external music directory when the device reports one and it is mounted
                       // (not null). Otherwise it falls back to the primary directory. The same
                       // rule picks the storage path on the library screen below.
                       val path = if (localLibReprository.settings[UserSettings.use_sdcard] != "0") {
                           if (pathList.size >= 2 && pathList[1] != null) pathList[1] else pathList[0]
                       } else pathList[0]
                       // Only the first name in the '|'-separated fileNames is checked. For
                       // example "a.mp3|b.mp3" checks <dir>/a.mp3. An empty fileNames splits to
                       // one empty string, so only the directory itself is tested.
                       if(!File(path.toString()+"/"+book.fileNames.split("|")[0]).exists()) {
                           Log.d(TAG, "[${book.href} has no files!!")
                           lifecycleScope.launch {
                               withContext(Dispatchers.IO) {
                                   localLibReprository.updateBook(
                                       book.copy(
                                           status = LocalBooksStatus.NOFILES.status
                                       )
                                   )
                               }
                           }
                       }
                   }
               }
           }
        }.also { subscriptions.add(it) }

        // Looked up once here and captured by the listener closure below.
        val fab2: FloatingActionButton = findViewById(R.id.fab2) // back button
        val fab: FloatingActionButton = findViewById(R.id.fab) // findfilesButton
        // Runs on every navigation change and rebuilds the button, title and menu state for the
        // new destination.
        navController.addOnDestinationChangedListener { controller, destination, arguments ->
            Log.d(TAG, "destanation changed id=${destination.id} name=${destination.navigatorName}"+
                    " label=${destination.label} arguments = ${arguments?.keySet()}")
            // Every destination starts with the back button hidden and the plus guard reset; only
            // the library screen may show the back button again.
            fab2.hide()
            plusShown = false
            // Forces onCreateOptionsMenu to run again so that item visibility follows the new
            // destination.
            invalidateOptionsMenu()

            when (destination.id) {
                R.id.FirstFragment -> {
                    Log.d(TAG, "First Fragment")
                    // calculate free and used space on the books storage
                    val pathList = applicationContext.getExternalFilesDirs(Environment.DIRECTORY_MUSIC)
                    val externalPath = if (localLibReprository.settings[UserSettings.use_sdcard] != "0") {
                        if (pathList.size >= 2 && pathList[1] != null) pathList[1] else pathList[0]
                    } else pathList[0]
                    // getExternalFilesDirs can report null for the selected volume, and in that
                    // case the title is left unchanged.
                    if(externalPath != null) {
                        val statFs = StatFs(externalPath.path)
                        // Free space is the block size multiplied by the available block count.
                        var bytesAvailable = statFs.blockSizeLong * statFs.availableBlocksLong
                        var bytesUsed = getFolderSize(externalPath)
                        // Divides by 1024 at most three times with integer division, choosing
                        // bytes, KB, MB or GB. For example 5368709120 becomes 5242880, then 5120,
                        // then 5 with "Гб", and 1536 becomes 1 with "Кб".
                        val availableUnit = if(bytesAvailable >= 1024) {
                            bytesAvailable = bytesAvailable.div( 1024L)
                            if(bytesAvailable >= 1024) {
                                bytesAvailable = bytesAvailable.div( 1024L)
                                if(bytesAvailable >= 1024) {
                                    bytesAvailable = bytesAvailable.div( 1024L)
                                    "Гб"
                                } else "Мб"
                            } else "Кб"
                        } else "б"
                        // Same scaling for the size of the storage folder returned by
                        // getFolderSize.
                        val usedUnit = if(bytesUsed >= 1024) {
                            bytesUsed = bytesUsed.div( 1024L)
                            if(bytesUsed >= 1024) {
                                bytesUsed = bytesUsed.div( 1024L)
                                if(bytesUsed >= 1024) {
                                    bytesUsed = bytesUsed.div( 1024L)
                                    "Гб"
                                } else "Мб"
                            } else "Кб"
                        } else "б"

                        Log.d(TAG, "disk space = $bytesAvailable $availableUnit")
                        Log.d(TAG, "disk space occupied = $bytesUsed $usedUnit")
                        // The toolbar title shows used space first, then free space.
                        supportActionBar?.title = "Занято: ${bytesUsed}${usedUnit}; Доступно: ${bytesAvailable}${availableUnit}"
                    }
                    // Before initialisation the repository settings may not be loaded yet, so the
                    // button is configured later by the cookie subscription instead.
                    if(isInit) {
                        showPlusOrLogin()
                    }
                    // Shown only after a book has been added from the remote book screen.
                    if(hasDownloadBook) {
                        fab2.setImageResource(R.drawable.ic_back_arrow)
                        fab2.contentDescription = getString(R.string.back_to_books)
                        fab2.setOnClickListener {
                            // Pops two entries, leaving the library to return to the remote book
                            // screen's parent. The flag is then cleared so the button does not
                            // reappear on the next library visit.
                            onBackPressed()
                            onBackPressed()
                            hasDownloadBook = false
                            fab2.hide()
                        }
                        fab2.show()
                    }
                }
                R.id.SecondFragment -> {
                    fab.hide()
                    Log.d(TAG, "login fragment")
                    supportActionBar?.title = "Вход на RuTracker"
                }
                // The search button forwards the cookie from this destination's required
                // arguments; arguments!! relies on those arguments always being present.
                R.id.rutrackerBooks -> {
                    // Кнопки поиска
                    val args = RutrackerBooksArgs.fromBundle(arguments!!)
                    fab.setImageResource(R.drawable.ic_lupa)
                    fab.contentDescription = getString(R.string.find_books)
                    fab.setOnClickListener {
                        Log.d(TAG, "Navigate to search")
                        // Search is opened with 0 and the all-forums label, together with the
                        // current cookie.
                        navController.navigate(
                            RutrackerBooksDirections.actionRutrackerBooksToSearchFragment(
                                0,
                                "Все форумы",
                            args.cookie))
                    }
                    Log.d(TAG, "forums frgament")
                    supportActionBar?.title = "Разделы RuTracker"
                    fab.show()
                }
                R.id.topicsList -> {
                    // Кнопки поиска
                    val args = TopicsListArgs.fromBundle(arguments!!)
                    fab.setImageResource(R.drawable.ic_lupa)
                    fab.contentDescription = getString(R.string.find_books)
                    fab.setOnClickListener {
                        Log.d(TAG, "Navigate to search")
                        navController.navigate(TopicsListDirections.actionTopicsListToSearchFragment(
                            0,
                            "Все форумы",
                            args.cookie))
                    }
                    // Records the href of the topic list currently shown.
                    currentTopcHref = args.href
                    Log.d(TAG, "topics frgament")
                    // The part after the first ']' becomes the title, for example "[Audio]
                    // Fantasy" gives "Fantasy". Without a ']' the whole section string is kept.
                    supportActionBar?.title = args.section.substringAfter("]").trim()
                    fab.show()
                }
                R.id.searchFragment -> {
                    fab.hide()
                    Log.d(TAG, "search frgament")
                    supportActionBar?.title = "Поиск"
                }
                R.id.subForums -> {
                    // Same search setup as the forum list, titled with the subforum title
                    // argument.
                    val args = SubForumsArgs.fromBundle(arguments!!)
                    fab.contentDescription = getString(R.string.find_books)
                    fab.setImageResource(R.drawable.ic_lupa)
                    fab.setOnClickListener {
                        Log.d(TAG, "Navigate to search")
                        navController.navigate(SubForumsDirections.actionSubForumsToSearchFragment(
                        0,
                        "Все форумы",
                            args.cookie
                    ))
                    }
                    supportActionBar?.title = args.title
                    fab.show()
                }
                R.id.player -> {
                    fab.hide()
                    // Title comes from the player's required arguments, and the main button stays
                    // hidden.
                    val args = PlayerArgs.fromBundle(arguments!!)
                    supportActionBar?.title = args.title
                }
                // The main button becomes the download button for this topic. It is hidden while
                // being rebound and shown again at the end.
                R.id.remoteBookFragment -> {
                    Log.d(TAG, "Remote book fragment,")
                    fab.setImageResource(R.drawable.ic_download)
                    fab.contentDescription = getString(R.string.download_book)
                    val args = RemoteBookFragmentArgs.fromBundle(arguments!!)
                    fab.hide()
                    // Keeps the text before the first '[', for example "Book name [2 CDs]" gives
                    // "Book name".
                    supportActionBar?.title = args.title.substringBefore("[").trim()
                    fab.setOnClickListener {
                        Log.d(TAG, "Navigate to main screen")

                        // Show InterstitialAd
                        if (isFreeAp && mInterstitialAd != null) {
                            // The interstitial is shown only when both the free flag is set and an
                            // ad is loaded.
                            mInterstitialAd?.show(this)
                        } else {
                            Log.d(TAG, "The interstitial ad wasn't ready yet.")
                        }

                        // The torrent file is written to private storage under the href as its
                        // name before the book row is inserted. The row is added with status ADDED
                        // and zeroed progress, and the books subscription then takes it from
                        // there. The toast and the navigation below do not wait for this
                        // coroutine; should it fail, the no-connection toast follows.
                        GlobalScope.launch(CoroutineExceptionHandler { _, e ->
                            Log.e(TAG, "book is not added " + e.message)
                            runOnUiThread { Toast.makeText(applicationContext, "Нет подключения к серверам :(", Toast.LENGTH_LONG).show() }
                        }) {
                            // The file is named after the href in app-private storage and
                            // MODE_PRIVATE overwrites an earlier copy; use closes the stream even
                            // if the download throws.
                            this@MainActivity.applicationContext.openFileOutput(args.href.toString(), Context.MODE_PRIVATE).use { file ->
                                rutrackerReprository.downloadTorrent(args.href, file)
                            }
                            // add book to database
                            val book = rutrackerReprository.getBookByHref(args.href)
                            // Missing title, image, author or size fields are stored as "-" so the
                            // row never holds nulls for them.
                            localLibReprository.addLocalBook(
                                LocalBook(
                                    book.href.toLong(),
                                    book.title?:"-",
                                    book.image?:"-",
                                    book.topic_author?:"-",
                                    book.size?:"-",
                                    LocalBooksStatus.ADDED.status,
                                    0,
                                    0,
                                    "",
                                    0L,
                                    0L,
                                    0)
                            )
                        }
                        Toast.makeText(this, "Книга добавленна в библиотеку", Toast.LENGTH_LONG).show()
                        // Makes the library screen offer the back button, because the navigation
                        // below lands on FirstFragment.
                        hasDownloadBook = true
                        navController.navigate(RemoteBookFragmentDirections.actionRemoteBookFragmentToFirstFragment())
                    }
                    fab.show()
                }
                R.id.settingsFragment -> {
                    fab.hide()
                    supportActionBar?.title = getString(R.string.action_settings)
                }
                else -> {
                    Log.d(TAG, "Fragment id = ${destination.id} label ${destination.label}")
                fab.hide() }
            }
        }

    }
    /**
     * Enqueues one DownloadWorker for a book, passing the href, title, saved progress, listen port
     * and storage choice as input data.
     */
    private fun addTorrent(href: Long, title: String, progress: Int) {
        try {
            Log.d(TAG, "run work manager")
            // The port and sdcard settings are read at enqueue time, so later changes in settings
            // do not reach work that is already queued.
            val downloadWork = OneTimeWorkRequestBuilder<DownloadWorker>()
                .setInputData(workDataOf(
                    "BOOK_HREF" to href,
                    "BOOK_NAME" to title,
                    "BOOK_PROGRESS" to progress,
                    "LISTEN_PORT" to localLibReprository.settings[UserSettings.listen_port],
                    "USE_SDCARD" to localLibReprository.settings[UserSettings.use_sdcard]
                ))
                .build()
            // The href string is the unique work name. With KEEP, a request for an href whose work
            // is still unfinished is dropped, which makes repeated calls for the same book
            // harmless.
            WorkManager.getInstance(applicationContext)
                .enqueueUniqueWork(
                    href.toString(),
                    ExistingWorkPolicy.KEEP,
                    downloadWork)
            Log.d(TAG, "Work has started")
        } catch (e: Exception) {
            // Any failure while building or enqueueing the work only shows a short toast;
            // queuedHrefs keeps the href.
            Toast.makeText(applicationContext, "Обшибка старта торрент клиента :(", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Sets up the layout, navigation, wake lock and music service connection, then waits for the
     * local repository to initialise before running doOnInit.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before the toolbar, the nav host or the buttons can be found.
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.toolbar))

        // Must be assigned before isInitSubject can trigger doOnInit, which registers the
        // destination listener on it.
        navController = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

        // ask for permissions
        if(ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED){
            Log.d(TAG, "wake lock allowed")
            val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            // A partial wake lock keeps the CPU running with the screen off; it is held until
            // onDestroy releases it.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudiobooksTorrent::MyWakelockTag").apply {
                acquire()
            }
        } else {
            // When the check fails, the wake lock is created in the launcher callback instead, and
            // only if the request is granted.
            requestPermissionLauncher.launch(android.Manifest.permission.WAKE_LOCK)
        }

        // Obtains the shared connection to MusicService for this activity.
        musicServiceConnection = MusicServiceConnection.getInstance(this, ComponentName(this, MusicService::class.java))
        Log.d(TAG, "Is service conected = ${musicServiceConnection.isConnected}")

        Log.d(TAG, "Make subscription")
        // The subject may emit more than once; isInit makes sure doOnInit and its subscriptions
        // are set up at most once per activity.
        localLibReprository.isInitSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { subj ->
                Log.d(TAG, "IsInit = ${isInit}, subj = ${subj} isInitLocalLibREp = ${localLibReprository.isInit}")
                if (!isInit && subj) {
                    doOnInit()
                    isInit = true
                }
            }.also { subscriptions.add(it) }
    }

    /**
     * Registered as a property initialiser, so registration happens while the activity is
     * constructed, before STARTED as the Activity Result API requires.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                // Creates and acquires the same partial wake lock as in onCreate.
                val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AudiobooksTorrent::MyWakelockTag").apply {
                    acquire()
                }
            } else {
                Log.d(TAG, "wake lock denied")
            }
        }


    /**
     * Rebuilt after every destination change through invalidateOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)
        // The pro-version item follows isFreeAp.
        menu.findItem(R.id.action_pro_ver).isVisible = isFreeAp
        // Worked cases: on the library screen the library item is hidden; on settings the library
        // item is shown and settings is hidden; every other destination, or none, shows the
        // library item.
        val currentDest = navController.currentDestination?.id
        if (currentDest != null && currentDest == R.id.FirstFragment) {
            menu.findItem(R.id.action_my_lib).isVisible = false
        } else if (currentDest != null && (currentDest == R.id.topicsList || currentDest == R.id.rutrackerBooks)) {
            menu.findItem(R.id.action_my_lib).isVisible = true
        } else if (currentDest == null || currentDest != R.id.settingsFragment) {
            // This branch also handles a null destination, so the final else is reached only on
            // the settings screen.
            menu.findItem(R.id.action_my_lib).isVisible = true
        } else {
            menu.findItem(R.id.action_my_lib).isVisible = true
            menu.findItem(R.id.action_settings).isVisible = false
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        return when (item.itemId) {
            R.id.action_settings -> {
                // Destinations are opened by id, with no arguments.
                navController.navigate(R.id.settingsFragment)
                return true
            }
            R.id.action_my_lib -> {
                navController.navigate(R.id.FirstFragment)
                return true
            }
            R.id.action_pro_ver -> {
                // Tries the store app link first and falls back to the web page when no activity
                // can handle it.
                try {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.zenriren.audiobookstorrent.pro")));
                }
                catch ( anfe : ActivityNotFoundException) {
                    startActivity(  Intent( Intent.ACTION_VIEW, Uri.parse( "https://play.google.com/store/apps/details?id=org.zenriren.audiobookstorrent.pro") ) );
                }

                return true
            }
            R.id.action_exit -> {
                // Finishes the activity and then ends the whole process with status 0; exitProcess
                // never returns, so no value is needed here.
                finish()
                exitProcess(0)
            }
            R.id.action_pda -> {
                // Opens the forum discussion page in a browser.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://4pda.to/forum/index.php?showtopic=1008685&st=440"))
                startActivity(browserIntent)
                return true
            }
            R.id.action_support -> {
                // Opens the support page in a browser.
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://donate.example/support"))
                startActivity(browserIntent)
                return true
            }
            else -> {
                // Anything else, including Home/Up, goes to the default handling.
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Releases what onCreate and doOnInit acquired, so the observers stop reaching this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Null when the wake lock was never granted, in which case nothing is released.
        wakeLock?.release()
        // Cancels the cookie, book-list and init subscriptions together.
        subscriptions.dispose()
    }
}
