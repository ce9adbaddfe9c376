/*
 * Drives the app through the forum's catalogue on the stub server: login through the web page, a
 * stale cookie, sections and sub-sections, paging a sub-section's topics, search, a book's page
 * with its connected books, and adding a book. Most tests go through open, which stores a real
 * session cookie (and any settings) as rows from an earlier run, launches the app, presses "+" and
 * taps down a path of titles, waiting at each screen with at. The mediator tests call
 * TopicsRemoteMediator.load directly on a worker thread and read topic_cache with raw SQL through
 * count and value. Checks read the screen texts via shown, the database, toasts and the action bar
 * title.
 */
package org.zenriren.audiobookstorrent

import android.view.View
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.paging.RemoteMediator.MediatorResult
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.io.File
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.zenriren.audiobookstorrent.common.DisplayTopic
import org.zenriren.audiobookstorrent.common.LocalBooksDatabase
import org.zenriren.audiobookstorrent.common.UserSettings
import org.zenriren.audiobookstorrent.data.TopicsRemoteMediator
import org.zenriren.audiobookstorrent.network.RutrackerApiService
import org.zenriren.audiobookstorrent.network.authHeader
import org.zenriren.audiobookstorrent.ui.remotebook.ConnectedBooksListAdapter
import org.zenriren.audiobookstorrent.ui.remotebook.RemoteBookViewModel
import retrofit2.HttpException
import stubserver.StubServer

/** Login, the forum's catalogue, search, a book's page and adding a book, by use. */
@OptIn(ExperimentalPagingApi::class)
class CatalogueTest : AppTest() {
    private lateinit var activity: MainActivity
    /**
     * Looked up anew on each read; its content description tells the logged-in state (add_book)
     * from the logged-out one (need_to_login).
     */
    private val fab get() = activity.findViewById<FloatingActionButton>(R.id.fab)
    private fun screen() = shown(activity.window.decorView)
    /**
     * The session cookie the app holds in its settings; it reads as an empty string once a stale
     * cookie is cleared.
     */
    private fun cookie() = activity.localLibReprository.settings[UserSettings.cookies]
    /**
     * Waits for the nav controller to reach the destination, then runs the looper 200 ms more so
     * the new screen can bind its views and lists.
     */
    private fun at(destination: Int) {
        waitUntil { activity.navController.currentDestination?.id == destination }
        pump(200)
    }
    /**
     * 0 when the list is not on screen or has no adapter yet, so waits on it never throw.
     */
    private fun items(list: Int) = activity.findViewById<RecyclerView?>(list)?.adapter?.itemCount ?: 0
    private fun rows(list: Int) = rows(activity, list)
    private fun tap(list: Int, text: String) = tap(activity, list, text)

    /** Logged in, the library's "+" opens the sections; then taps the given section and sub-section. */
    private fun open(vararg path: String, settings: Array<Pair<String, String>> = emptyArray()) {
        // The cookie comes from a real POST to the stub's forum and is written before launch, so
        // the app starts logged in.
        stored("cookies" to login(), *settings)
        activity = launch()
        // The fab switching to "add book" shows the stored cookie was accepted; pressing it
        // earlier would open the login page instead.
        waitUntil { fab.contentDescription == activity.getString(R.string.add_book) }
        fab.performClick()
        at(R.id.rutrackerBooks)
        // path[0] is tapped on the section list and leads to subForums, path[1] leads to
        // topicsList; a missing step stops at the current screen.
        path.getOrNull(0)?.let { tap(R.id.rutrackerLibRV, it); at(R.id.subForums) }
        path.getOrNull(1)?.let { tap(R.id.rutrackerLibRV, it); at(R.id.topicsList) }
    }

    /**
     * count parses the text that value reads, so it serves count(*) and min(href) alike.
     */
    private fun count(sql: String) = value(sql).toInt()
    /**
     * Reads the first column of the first row as text.
     */
    private fun value(sql: String) = LocalBooksDatabase.getDatabase(app).openHelper.readableDatabase.query(sql)
        .use { it.moveToFirst(); it.getString(0) }

    @Test
    fun loginStoresTheForumCookieAndGreetsTheUser() {
        // With no stored cookie, the fab leads to the login screen, whose web view must load the
        // forum's login page with the Auth-Proxy header from authHeader.
        activity = launch()
        fab.performClick()
        at(R.id.SecondFragment)
        val web = activity.findViewById<WebView>(R.id.trackerLogin)
        assertEquals(stub.url() + "/forum/login.php", shadowOf(web).lastLoadedUrl)
        assertEquals(authHeader(), shadowOf(web).lastAdditionalHttpHeaders["Auth-Proxy"])
        // The user's part in the page: the form posted, the forum sets its cookie and sends the page on.
        val session = login()
        CookieManager.getInstance().setCookie(stub.url() + "/forum/login.php", session)
        // Calls the client's URL hook as the page's redirect to index.php would, after the cookie
        // is set in CookieManager.
        @Suppress("DEPRECATION")
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, stub.url() + "/forum/index.php")
        at(R.id.FirstFragment)
        waitUntil { fab.contentDescription == activity.getString(R.string.add_book) }
        // The app stored exactly the cookie the forum set, and then greets the user by name.
        assertEquals(session, cookie())
        waitUntil { ShadowToast.getTextOfLatestToast() == "Вы пользуетесь rutracker.org как listener" }
    }

    @Test
    fun aStaleCookieIsClearedAndTheLoginButtonComesBack() {
        // A cookie no login produced; the app must drop it to an empty string and show the login
        // button again.
        stored("cookies" to "bb_session=stale")
        activity = launch()
        waitUntil { cookie() == "" && fab.contentDescription == activity.getString(R.string.need_to_login) }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Ваши данные для входа устарели"))
    }

    @Test
    fun plusImportsTheCatalogueAndListsTheSections() {
        // With no path, open stops at the section list.
        open()
        waitUntil { items(R.id.rutrackerLibRV) == 3 }
        assertTrue(screen().containsAll(listOf("Художественная литература", "Детская литература", "Радиоспектакли")))
        assertEquals("Разделы RuTracker", activity.supportActionBar!!.title)
        // Every sub-forum with its first page of topics came in.
        assertEquals(4, count("select count(*) from subforum_cache"))
        // Topic rows over the four sub-forums add up to 56.
        assertEquals(3 + 2 + 1 + 50, count("select count(*) from topic_cache"))
    }

    @Test
    fun aSectionListsItsSubSections() {
        // The section's own title is among the texts on screen besides its two sub-sections.
        open("Художественная литература")
        waitUntil { items(R.id.rutrackerLibRV) == 2 }
        assertTrue(screen().containsAll(listOf("Художественная литература", "Классика", "Фантастика")))
    }

    @Test
    fun aRecycledRowShowsOnlyItsOwnForumsImages() {
        open()
        // At the top level each checked row has one image; one level down, two.
        rebindShowsOnly("Художественная литература", "Детская литература", 1)
        tap(R.id.rutrackerLibRV, "Художественная литература")
        at(R.id.subForums)
        rebindShowsOnly("Классика", "Фантастика", 2)
    }

    /**
     * For each of a row's four image slots, whether it holds a drawable.
     */
    private fun slots(row: View) = listOf(R.id.forum_img_1, R.id.forum_img_2, R.id.forum_img_3, R.id.forum_img_4)
        .map { row.findViewById<ImageView>(it).drawable != null }

    /** The row of [from] rebound to [to] (with [images] images) as RecyclerView rebinds a recycled row: after [from]'s images came, and before; then back. */
    private fun rebindShowsOnly(from: String, to: String, images: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.rutrackerLibRV)
        val holder = { title: String -> list.getChildViewHolder(rows(R.id.rutrackerLibRV).first { title in shown(it) }) }
        // Waits until from's row has more than images images loaded, so any of its images kept
        // over a rebind would show.
        waitUntil { rows(R.id.rutrackerLibRV).any { from in shown(it) && slots(it).count { s -> s } > images } }
        val row = holder(from)
        // a and b are the adapter positions of from and to; row stays from's view holder
        // throughout.
        val (a, b) = row.bindingAdapterPosition to holder(to).bindingAdapterPosition
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // First pass binds to's data onto the fully loaded row; second binds from and then to at
        // once, before from's images arrive. After each, exactly the first images slots must hold
        // a drawable.
        for (bind in listOf(listOf(b), listOf(a, b))) {
            bind.forEach { adapter.onBindViewHolder(row, it) }
            waitUntil { slots(row.itemView).count { it } >= images }
            // A second of looper time lets any late image load land before the slots are checked.
            pump(1000)
            assertEquals(List(4) { it < images }, slots(row.itemView))
        }
        // Rebinds the row to from's position so the list matches its data again.
        adapter.onBindViewHolder(row, a)
    }

    @Test
    fun aSubSectionPagesItsTopics() {
        open("Радиоспектакли", "Короткие пьесы")
        val list = activity.findViewById<RecyclerView>(R.id.rutrackerTopicsRV)
        waitUntil { screen().contains("Пьеса для тона номер 160") }
        assertEquals("Короткие пьесы", activity.supportActionBar!!.title)
        // Newest first (booksort 1: by date); the end of the list asks the forum for the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The count passing 100 shows further pages came in after the scroll to the end.
        waitUntil { list.adapter!!.itemCount > 100 }
    }

    @Test
    fun topicsFollowTheBookSortSettingAndAFailedLoadOffersRetry() {
        // booksort 10 is stored before launch, so the topic list opens with that sort.
        open("Радиоспектакли", settings = arrayOf("booksort" to "10"))
        tap(R.id.rutrackerLibRV, "Короткие пьесы")
        at(R.id.topicsList)
        // By seeders: the first row has the most (41 in the catalogue).
        waitUntil {
            // Scrolls to the top on each try, since the list can move while its pages load.
            activity.findViewById<RecyclerView>(R.id.rutrackerTopicsRV).scrollToPosition(0)
            rows(R.id.rutrackerTopicsRV).firstOrNull()?.let { "41" in shown(it) } == true
        }
        activity.onBackPressed()
        at(R.id.subForums)
        // Replacing the stub moves the forum to a new port, and emptying topic_cache below forces
        // the topics to come from the network, which then fails.
        stub.stop()
        stub = StubServer().apply { start(0) } // the forum's address no longer answers; @After stops this one
        thread { LocalBooksDatabase.getDatabase(app).openHelper.writableDatabase.execSQL("delete from topic_cache") }.join()
        tap(R.id.rutrackerLibRV, "Короткие пьесы")
        at(R.id.topicsList)
        // With no cache and no answer, the paged list shows its retry button.
        waitUntil { activity.findViewById<View>(R.id.retry_button).isShown }
    }

    private val db get() = LocalBooksDatabase.getDatabase(app)
    /**
     * Runs one load for sub-forum 31 from a state whose single page holds topics with the given
     * hrefs; an APPEND takes its next page from the last of them.
     */
    private fun load(type: LoadType, vararg shown: Int): MediatorResult {
        // Only the first DisplayTopic field is set, from shown; the others are blank.
        val page = PagingSource.LoadResult.Page<Int, DisplayTopic>(shown.map { DisplayTopic(it, "", "", "", "", "", 0) }, null, null)
        val mediator = TopicsRemoteMediator(31, RutrackerApiService.create(""), db, 1)
        var result: MediatorResult? = null
        // The suspend load runs under runBlocking on its own thread, joined before the result is
        // read.
        thread { result = runBlocking { mediator.load(type, PagingState(listOf(page), null, PagingConfig(50), 0)) } }.join()
        return result!!
    }
    /**
     * Casts to Success, so an Error result fails the test here with ClassCastException.
     */
    private fun ended(result: MediatorResult) = (result as MediatorResult.Success).endOfPaginationReached

    @Test
    fun mediatorAppendsPagesUntilAnEmptyAnswer() {
        // REFRESH fetches page zero and reports more to come.
        assertFalse(ended(load(LoadType.REFRESH)))
        var pages = 1
        // Each page's last topic is the oldest so far: the next page follows it.
        while (!ended(load(LoadType.APPEND, count("select min(href) from topic_cache where subforum = 31")))) pages++
        assertEquals(4, pages)
        assertEquals(160, count("select count(*) from topic_cache where subforum = 31"))
    }

    @Test
    fun mediatorRefreshesPageZeroOnlyWhenOverAnHourOld() {
        load(LoadType.REFRESH)
        // stale(m) backdates every cached row by m minutes, refreshes, and tells whether sub-forum
        // 31's rows got a newer modified time, that is, whether page zero was fetched again.
        val stale = { minutes: Int ->
            val at = System.currentTimeMillis() - minutes * 60_000L
            thread { db.openHelper.writableDatabase.execSQL("update topic_cache set modified = ?", arrayOf(at)) }.join()
            load(LoadType.REFRESH)
            value("select min(modified) from topic_cache where subforum = 31").toLong() > at
        }
        // 30 minutes is within the hour, so the cache is kept; 61 is past it, so the refresh
        // refetches.
        assertFalse(stale(30))
        assertTrue(stale(61))
    }

    @Test
    fun mediatorFailuresAreErrors() {
        // A path the stub does not serve brings an HTTP error status, surfaced as HttpException
        // inside MediatorResult.Error.
        RutrackerApiService.baseUrl = stub.url() + "/elsewhere/"
        assertTrue((load(LoadType.REFRESH) as MediatorResult.Error).throwable is HttpException)
        // No server answers on port 1 of the loopback address, so the failure is an IOException.
        RutrackerApiService.baseUrl = "http://127.0.0.1:1"
        assertTrue((load(LoadType.REFRESH) as MediatorResult.Error).throwable is IOException)
    }

    @Test
    fun searchListsTheFoundBooksOrSaysNothingWasFound() {
        open()
        // On the section list the fab leads to search.
        fab.performClick()
        at(R.id.searchFragment)
        val text = activity.findViewById<EditText>(R.id.searchText)
        // The query is in mixed case, yet it must find the title written "Тихий звон".
        text.setText("тихий ЗВОН")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        waitUntil { items(R.id.searchRV) == 3 }
        assertTrue(screen().contains("Тихий звон — Повесть о колоколах"))
        // Most seeders first, counted as numbers.
        val found = activity.findViewById<RecyclerView>(R.id.searchRV).adapter as ConnectedBooksListAdapter
        // Seed counts are strings; sorted as text, descending gives "8", "42", "17", so this order
        // shows they are compared as numbers.
        assertEquals(listOf("42", "17", "8"), found.currentList.map { it.seedcnt })
        text.setText("нет такой книги")
        activity.findViewById<View>(R.id.searchBtn).performClick()
        waitUntil { screen().contains("К сожалению, такой аудиокниги не нашлось на форуме :(") }
        // The list's diff runs in the background: the list empties just after the text shows.
        waitUntil { items(R.id.searchRV) == 0 }
        // A change to a book the first search found does not bring its results back.
        thread { db.runInTransaction { db.openHelper.writableDatabase.execSQL("update page_cache set seedcnt = '43' where href = 1001") } }.join()
        // The update touches a book of the first search; a second of looper time must leave the
        // emptied list empty.
        pump(1000)
        assertEquals(0, items(R.id.searchRV))
    }

    @Test
    fun aBookPageShowsItsInfoAndConnectedBooks() {
        open("Художественная литература", "Классика")
        tap(R.id.rutrackerTopicsRV, "Тихий звон — Повесть о колоколах")
        at(R.id.remoteBookFragment)
        // 3001 and 3002 were not in the catalogue's first pages: fetched by their hrefs.
        waitUntil { items(R.id.connectedBooks) == 4 }
        assertTrue(screen().containsAll(listOf("Автор:", "Иван Звонарёв", "Чтец:", "Пётр Голосов",
            "Повесть о маленьком городе, где каждый колокол звучит своей нотой.", "Пьеса для тона номер 1")))
        // Tapping a connected book opens its page, and the action bar title follows it.
        tap(R.id.connectedBooks, "Тихий звон — Второй колокол")
        waitUntil { screen().contains("Продолжение истории городских колоколов.") }
        assertEquals("Тихий звон — Второй колокол", activity.supportActionBar!!.title)
        // Back on the first book: its own page again.
        activity.onBackPressed()
        waitUntil { screen().contains("Повесть о маленьком городе, где каждый колокол звучит своей нотой.") }
        assertFalse(screen().contains("Продолжение истории городских колоколов."))
        // A book whose page has no description shows none, not the last book's.
        thread { db.openHelper.writableDatabase.execSQL("update page_cache set description = null where href = 1003") }.join()
        tap(R.id.connectedBooks, "Тихий звон — Последняя нота")
        waitUntil { activity.supportActionBar!!.title == "Тихий звон — Последняя нота" }
        pump(500)
        // The description view is cleared, not left with the previous book's text.
        assertEquals("", activity.findViewById<TextView>(R.id.description).text.toString())
        // A change to a book seen before leaves the shown book's page as it is.
        val model = ViewModelProvider(activity)[RemoteBookViewModel::class.java]
        val fills = CopyOnWriteArrayList<Boolean>()
        // Records every value isInitSubject emits from now on.
        model.isInitSubject.subscribe { fills.add(it) }
        thread { db.pageDao().insert(db.pageDao().getPageByHref(1001)!!.copy(description = "Другое описание.")) }.join()
        pump(1000)
        // Exactly one emission, true, and the shown book keeps its empty description after book
        // 1001 changes.
        assertEquals(listOf(true), fills)
        assertEquals("", model.description)
    }

    /** The page of the book "Тихий звон — Второй колокол", with "download on add" off. */
    private fun secondBookPage() {
        // download_on_add "0" is stored before launch, so adding the book does not start a
        // download.
        open("Художественная литература", "Классика", settings = arrayOf("download_on_add" to "0"))
        tap(R.id.rutrackerTopicsRV, "Тихий звон — Второй колокол")
        at(R.id.remoteBookFragment)
        waitUntil { fab.isShown }
    }

    @Test
    fun theDownloadButtonAddsTheBookAndBackReturnsTwoScreens() {
        secondBookPage()
        fab.performClick()
        at(R.id.FirstFragment)
        waitUntil { screen().contains("Тихий звон — Второй колокол") }
        // Adding wrote a file named after the href in filesDir, starting with the byte 'd'.
        assertEquals('d'.code, File(app.filesDir, "1002").readBytes()[0].toInt())
        assertEquals("ADDED", value("select status from localbook where href = 1002"))
        // fab2 shows on the library after an add and goes back two screens, past the book page to
        // the topics list.
        val back = activity.findViewById<FloatingActionButton>(R.id.fab2)
        assertTrue(back.isShown)
        back.performClick()
        at(R.id.topicsList)
    }

    @Test
    fun aFailedDownloadSaysSoAndAddsNoBook() {
        secondBookPage()
        val crashes = CopyOnWriteArrayList<Throwable>()
        // Uncaught exceptions on any thread are collected rather than ending the run; finally puts
        // the host's handler back even if a wait times out.
        val host = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            stub.stop()
            stub = StubServer().apply { start(0) } // the forum's address no longer answers; @After stops this one
            fab.performClick()
            // With the forum's address unanswered, adding must end in the app's no-connection
            // toast.
            waitUntil { ShadowToast.getTextOfLatestToast() == "Нет подключения к серверам :(" }
            pump(300)
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(host)
        }
        // No thread crashed, and the failed add left localbook empty.
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals(0, count("select count(*) from localbook"))
    }
}
