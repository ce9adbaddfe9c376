/*
 * Declares the schema of all eight tables and hands out one lazily built DAO per kind for this
 * Room database. createOpenHelper wraps a RoomOpenHelper whose delegate creates the tables on
 * first open, keeps the connection and starts invalidation tracking on every open, and accepts any
 * existing schema as valid. TABLES is shared by dropAllTables, the invalidation tracker and
 * clearAllTables, so a new table must be added there as well as in createAllTables. Every DAO
 * getter uses double-checked locking on this instance, so all callers share one DAO of each kind.
 */
package org.zenriren.audiobookstorrent.common;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;

/**
 * Room database written by hand in the style of Room's generated code (the annotation processor
 * does not run here). Room.databaseBuilder finds it by name through its public no-arg constructor.
 * Table and column names follow the SQL of the DAO *_Impl classes.
 */
public final class LocalBooksDatabase_Impl extends LocalBooksDatabase {
  /**
   * Passed as both the identity hash and the legacy hash; RoomOpenHelper stores it in
   * room_master_table on create and compares it on each open, and a stored hash that matches
   * neither makes opening throw.
   */
  private static final String IDENTITY_HASH = "locallib-v1";

  /**
   * The tracker watches exactly these names, so any table that an observable DAO query reads must
   * appear here for that query to run again after writes.
   */
  private static final String[] TABLES = {"localbook", "settings", "workstatus", "remoteKeys",
      "forum_cache", "subforum_cache", "topic_cache", "page_cache"};

  /**
   * volatile, so that the unlocked first check in localBooksDao sees a fully built DAO published
   * by another thread.
   */
  private volatile LocalBooksDao _localBooksDao;

  private volatile UserSettingsDao _userSettingsDao;

  private volatile WorkStatusDao _workStatusDao;

  private volatile DBForumDao _dBForumDao;

  private volatile DBTopicDao _dBTopicDao;

  private volatile DBSubForumDao _dBSubForumDao;

  private volatile DBPageDao _dBPageDao;

  private volatile RemoteKeysDao _remoteKeysDao;

  public LocalBooksDatabase_Impl() {
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // RoomOpenHelper.onCreate runs createAllTables, then Delegate.onCreate, then the builder's
    // callbacks (the seeding in LocalBooksDatabaseCallback), so they are not called again here.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // href is the only key, so there is one row per book, which the DAO's INSERT OR REPLACE
        // relies on.
        db.execSQL("CREATE TABLE IF NOT EXISTS `localbook` (`href` INTEGER NOT NULL, `title` TEXT NOT NULL, `img` TEXT NOT NULL, `author` TEXT NOT NULL, `size` TEXT NOT NULL, `status` TEXT NOT NULL, `progress` INTEGER NOT NULL, `activePeers` INTEGER NOT NULL, `fileNames` TEXT NOT NULL, `currentFile` INTEGER NOT NULL, `playingSec` INTEGER NOT NULL, `fileCnt` INTEGER NOT NULL, PRIMARY KEY(`href`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`name` TEXT NOT NULL, `value` TEXT NOT NULL, PRIMARY KEY(`name`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `workstatus` (`sType` INTEGER NOT NULL, `text` TEXT NOT NULL, PRIMARY KEY(`sType`))");
        // The key is the triple (topicId, forumId, sortBy); prevKey and nextKey may be NULL,
        // matching the null binding and reading in RemoteKeysDao_Impl.
        db.execSQL("CREATE TABLE IF NOT EXISTS `remoteKeys` (`topicId` INTEGER NOT NULL, `forumId` INTEGER NOT NULL, `sortBy` INTEGER NOT NULL, `prevKey` INTEGER, `nextKey` INTEGER, PRIMARY KEY(`topicId`, `forumId`, `sortBy`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `forum_cache` (`href` INTEGER NOT NULL, `title` TEXT NOT NULL, PRIMARY KEY(`href`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `subforum_cache` (`href` INTEGER NOT NULL, `forum` INTEGER NOT NULL, `title` TEXT NOT NULL, `modified` INTEGER NOT NULL, PRIMARY KEY(`href`))");
        // The one table with its own AUTOINCREMENT id; href carries no unique constraint, so one
        // topic can have several rows, and the three indexes below serve lookups by subforum, href
        // and sortby.
        db.execSQL("CREATE TABLE IF NOT EXISTS `topic_cache` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `href` INTEGER NOT NULL, `subforum` INTEGER NOT NULL, `start` INTEGER NOT NULL, `sortby` INTEGER NOT NULL, `sortord` INTEGER NOT NULL, `modified` INTEGER NOT NULL)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_topic_cache_subforum` ON `topic_cache` (`subforum`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_topic_cache_href` ON `topic_cache` (`href`)");
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_topic_cache_sortby` ON `topic_cache` (`sortby`)");
        // Only href, connected and modified are NOT NULL; every other page field may be missing.
        db.execSQL("CREATE TABLE IF NOT EXISTS `page_cache` (`href` INTEGER NOT NULL, `title` TEXT, `topic_author` TEXT, `seedcnt` TEXT, `leechcnt` TEXT, `size` TEXT, `image` TEXT, `dlink` TEXT, `added` INTEGER, `connected` TEXT NOT NULL, `year` TEXT, `author` TEXT, `reader` TEXT, `series` TEXT, `booknum` TEXT, `janre` TEXT, `issue` TEXT, `translation` TEXT, `publisher` TEXT, `isbn` TEXT, `issuetype` TEXT, `cleaned` TEXT, `category` TEXT, `techdata` TEXT, `music` TEXT, `time` TEXT, `description` TEXT, `dopinfo` TEXT, `modified` INTEGER NOT NULL, PRIMARY KEY(`href`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // IF EXISTS lets this run on a partly created database; the topic_cache indexes are
        // dropped along with their table.
        for (String _table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + _table + "`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // Stores the open connection in RoomDatabase's field before the invalidation tracker is
        // set up on it.
        mDatabase = db;
        internalInitInvalidationTracker(db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Always valid: no columns are compared, so a table that differs from the DAO SQL is not
        // caught on open and shows up only when a query fails.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration
        .builder(config.context).name(config.name).callback(_openCallback).build();
    // The helper is built from the builder's factory and name; a null name gives an in-memory
    // database.
    return config.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Empty shadow-table and view maps, since the schema has no FTS tables or views.
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<>(0), TABLES);
  }

  @Override
  public void clearAllTables() {
    // false says the schema has no foreign keys; rows of every table in TABLES are deleted while
    // the tables remain.
    performClear(false, TABLES);
  }

  @Override
  public LocalBooksDao localBooksDao() {
    // Fast path without taking the lock once the DAO exists.
    if (_localBooksDao != null) return _localBooksDao;
    synchronized (this) {
      // Checked again under the lock, so two threads racing past the first check build only one
      // DAO.
      if (_localBooksDao == null) _localBooksDao = new LocalBooksDao_Impl(this);
      return _localBooksDao;
    }
  }

  @Override
  public UserSettingsDao userSettingsDao() {
    if (_userSettingsDao != null) return _userSettingsDao;
    synchronized (this) {
      if (_userSettingsDao == null) _userSettingsDao = new UserSettingsDao_Impl(this);
      return _userSettingsDao;
    }
  }

  @Override
  public WorkStatusDao workStatusDao() {
    if (_workStatusDao != null) return _workStatusDao;
    synchronized (this) {
      if (_workStatusDao == null) _workStatusDao = new WorkStatusDao_Impl(this);
      return _workStatusDao;
    }
  }

  @Override
  public DBForumDao forumDao() {
    if (_dBForumDao != null) return _dBForumDao;
    synchronized (this) {
      if (_dBForumDao == null) _dBForumDao = new DBForumDao_Impl(this);
      return _dBForumDao;
    }
  }

  @Override
  public DBTopicDao topicDao() {
    if (_dBTopicDao != null) return _dBTopicDao;
    synchronized (this) {
      if (_dBTopicDao == null) _dBTopicDao = new DBTopicDao_Impl(this);
      return _dBTopicDao;
    }
  }

  @Override
  public DBSubForumDao subForumDao() {
    if (_dBSubForumDao != null) return _dBSubForumDao;
    synchronized (this) {
      if (_dBSubForumDao == null) _dBSubForumDao = new DBSubForumDao_Impl(this);
      return _dBSubForumDao;
    }
  }

  @Override
  public DBPageDao pageDao() {
    if (_dBPageDao != null) return _dBPageDao;
    synchronized (this) {
      if (_dBPageDao == null) _dBPageDao = new DBPageDao_Impl(this);
      return _dBPageDao;
    }
  }

  @Override
  public RemoteKeysDao remoteKeysDao() {
    if (_remoteKeysDao != null) return _remoteKeysDao;
    synchronized (this) {
      if (_remoteKeysDao == null) _remoteKeysDao = new RemoteKeysDao_Impl(this);
      return _remoteKeysDao;
    }
  }
}
