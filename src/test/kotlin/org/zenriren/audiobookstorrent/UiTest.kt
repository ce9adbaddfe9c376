package org.zenriren.audiobookstorrent

import androidx.appcompat.widget.Toolbar
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import kotlin.concurrent.thread
import org.junit.Assert.assertTrue

/** What a user does on the library screen and in the action-bar menu, on top of [AppTest]. */
abstract class UiTest : AppTest() {

    protected fun hasRow(activity: MainActivity, title: String): Boolean =
        title in shown(activity.findViewById(R.id.localLibRV))

    /** The book's status as the app's repository holds it from the database. */
    protected fun status(activity: MainActivity, href: Long): String? =
        activity.localLibReprository.localBooks.find { it.href == href }?.status

    /** Picks a shown item of the action bar's menu, as a tap on it does. */
    protected fun choose(activity: MainActivity, itemId: Int) {
        // Lets the menu be built before it is read.
        pump()
        val menu = activity.findViewById<Toolbar>(R.id.toolbar).menu
        // Fails on a hidden item, since a user could not tap it.
        assertTrue(menu.findItem(itemId).isVisible)
        menu.performIdentifierAction(itemId, 0)
        pump(300)
    }

    protected fun menuShows(activity: MainActivity, itemId: Int): Boolean {
        pump()
        return activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(itemId).isVisible
    }

    /** Every work WorkManager holds under the unique name, as its database stores it. */
    protected fun works(name: String): List<WorkSpec> {
        var specs = emptyList<WorkSpec>()
        thread {
            val dao = WorkManagerImpl.getInstance(app).workDatabase.workSpecDao()
            specs = dao.getWorkSpecIdAndStatesForName(name).map { dao.getWorkSpec(it.id)!! }
        }.join()
        return specs
    }
}
