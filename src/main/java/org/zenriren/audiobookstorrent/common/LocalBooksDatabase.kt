/*
 * Defines the app's Room database over eight entity tables and hands out one shared instance.
 * getDatabase builds it lazily while holding the companion's lock. When a coroutine scope is
 * passed, a callback seeds a newly created database with one Setting per UserSettings entry
 * holding its default, plus one WorkStatus row. Room's generated code implements the DAO
 * accessors.
 */
package org.zenriren.audiobookstorrent.common

import android.content.Context
import android.util.Log
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Database(
    entities = [LocalBook::class, Setting::class, WorkStatus::class, DBForum::class, DBTopic::class, DBSubForum::class, DBPage::class, RemoteKeys::class],
    version = 1, exportSchema = false
)
abstract class LocalBooksDatabase : RoomDatabase() {

    abstract fun localBooksDao(): LocalBooksDao
    abstract fun userSettingsDao(): UserSettingsDao
    abstract fun workStatusDao(): WorkStatusDao
    abstract fun forumDao(): DBForumDao
    abstract fun topicDao(): DBTopicDao
    abstract fun subForumDao(): DBSubForumDao
    abstract fun pageDao(): DBPageDao
    abstract fun remoteKeysDao(): RemoteKeysDao

    companion object {
        /**
         * Name of the on-disk database file; changing it makes Room open a different, empty
         * database.
         */
        private const val DATABASE_NAME: String = "locallib"

        @Volatile
        private var INSTANCE: LocalBooksDatabase? = null

        /**
         * Later calls return the cached instance and ignore their scope, so only the call that
         * builds the database decides whether the seeding callback is attached.
         */
        fun getDatabase(context: Context,
                        scope: CoroutineScope? = null): LocalBooksDatabase {

            return INSTANCE ?: synchronized(this) {
                val instance = if (scope == null) {
                    Room.databaseBuilder(context.applicationContext,
                        LocalBooksDatabase::class.java,
                        DATABASE_NAME)
                        .build()
                }
                else {
                    Room.databaseBuilder(context.applicationContext,
                        LocalBooksDatabase::class.java,
                        DATABASE_NAME)
                        .addCallback(LocalBooksDatabaseCallback(scope))
                        .build()
                }
                INSTANCE = instance
                instance
            }
        }

    }

    class MyAutoMigration : AutoMigrationSpec

    private class LocalBooksDatabaseCallback(
        private val scope: CoroutineScope
    ) : RoomDatabase.Callback() {

        /**
         * Room calls this when the database file is first created. Seeding runs on the IO
         * dispatcher inside scope, and only if INSTANCE is already set at that moment.
         */
        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)
            INSTANCE?.let { database ->
                scope.launch {
                    withContext(Dispatchers.IO) {
                        populateDatabase(database.workStatusDao(), database.userSettingsDao())
                    }
                }
            }
        }

        suspend fun populateDatabase(
            workStatusDao: WorkStatusDao,
            userSettingsDao: UserSettingsDao
        ) {
            Log.i("UserDataDatabase", "Populating database")
            UserSettings.values().forEach {
                userSettingsDao.insert(Setting(name = it.name, value = it.default))

            }
            workStatusDao.insert(WorkStatus(sType = 0, text = ""))
        }
    }




}
