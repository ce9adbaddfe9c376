/*
 * Maps DBSubForum objects to rows of the subforum_cache table, each tied to a parent forum by its
 * forum column, over the Room database passed to the constructor. The constructor builds
 * insert-or-replace, delete-by-href and update-by-href adapters. Each write method runs one
 * adapter inside a transaction that is rolled back if the adapter throws. The read methods take a
 * forum or subforum id, bind it into a pooled statement once, and return Flowables that run the
 * query again whenever a watched table changes, so callers observe current data without polling.
 */
package org.zenriren.audiobookstorrent.common;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class DBSubForumDao_Impl extends DBSubForumDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBSubForum> __insertionAdapterOfDBSubForum;

  private final EntityDeletionOrUpdateAdapter<DBSubForum> __deletionAdapterOfDBSubForum;

  private final EntityDeletionOrUpdateAdapter<DBSubForum> __updateAdapterOfDBSubForum;

  public DBSubForumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR REPLACE makes a second insert of a subforum with a conflicting unique key replace the
    // existing row, updating its forum, title and modified values in one step.
    this.__insertionAdapterOfDBSubForum = new EntityInsertionAdapter<DBSubForum>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `subforum_cache` (`href`,`forum`,`title`,`modified`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBSubForum value) {
        stmt.bindLong(1, value.getHref());
        stmt.bindLong(2, value.getForum());
        // A null title goes in as SQL NULL, and getSubForumsLive reads it back as null, so the
        // title stays nullable end to end.
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        // Modified is stored as a 64-bit integer through bindLong and read back with getLong, so
        // no precision is lost between write and read.
        stmt.bindLong(4, value.getModified());
      }
    };
    this.__deletionAdapterOfDBSubForum = new EntityDeletionOrUpdateAdapter<DBSubForum>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `subforum_cache` WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBSubForum value) {
        stmt.bindLong(1, value.getHref());
      }
    };
    // The update rewrites every column of the row found by the object's href.
    this.__updateAdapterOfDBSubForum = new EntityDeletionOrUpdateAdapter<DBSubForum>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `subforum_cache` SET `href` = ?,`forum` = ?,`title` = ?,`modified` = ? WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBSubForum value) {
        stmt.bindLong(1, value.getHref());
        stmt.bindLong(2, value.getForum());
        if (value.getTitle() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTitle());
        }
        stmt.bindLong(4, value.getModified());
        // The fifth placeholder is the WHERE href, so the same href fills positions 1 and 5. For
        // href 12, forum 3, title "B" and modified 1000, the row with href 12 gets forum 3, title
        // 'B' and modified 1000.
        stmt.bindLong(5, value.getHref());
      }
    };
  }

  @Override
  public void insert(final DBSubForum obj) {
    __db.assertNotSuspendingTransaction();
    // The adapter call sits between beginTransaction and setTransactionSuccessful, so an exception
    // skips the commit and the finally block rolls back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBSubForum.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final DBSubForum... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole array shares one transaction, so it is written all or nothing.
      __insertionAdapterOfDBSubForum.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final DBSubForum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletion matches on href alone, and every other field of the passed object is ignored.
      __deletionAdapterOfDBSubForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DBSubForum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT raises on a constraint conflict, which also rolls back the surrounding
      // transaction. An update that matches no row changes nothing and does not throw.
      __updateAdapterOfDBSubForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected Flowable<List<DBSubForum>> getSubForumsLive(final int forum) {
    // Rows are limited to one parent forum and sorted by title. Under SQLite's ordering, rows with
    // a NULL title come first.
    final String _sql = "SELECT * FROM subforum_cache WHERE forum=? ORDER BY title ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The forum id is bound once here, and every later run of the callable reuses the same bound
    // statement.
    _statement.bindLong(_argIndex, forum);
    return RxRoom.createFlowable(__db, false, new String[]{"subforum_cache"}, new Callable<List<DBSubForum>>() {
      @Override
      public List<DBSubForum> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfForum = CursorUtil.getColumnIndexOrThrow(_cursor, "forum");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          // The list is sized to the cursor's row count, and a forum with no subforums yields an
          // empty list rather than null.
          final List<DBSubForum> _result = new ArrayList<DBSubForum>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DBSubForum _item;
            final int _tmpHref;
            _tmpHref = _cursor.getInt(_cursorIndexOfHref);
            final int _tmpForum;
            _tmpForum = _cursor.getInt(_cursorIndexOfForum);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final long _tmpModified;
            _tmpModified = _cursor.getLong(_cursorIndexOfModified);
            _item = new DBSubForum(_tmpHref,_tmpForum,_tmpTitle,_tmpModified);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  protected Flowable<List<String>> getSubForumImagesLive(final int href) {
    // Selects up to ten page images for topics in this subforum whose sortby is '1', by matching
    // each page's href to the topic's href.
    final String _sql = "SELECT page_cache.image FROM  topic_cache, page_cache WHERE topic_cache.subforum=? AND topic_cache.sortby='1' AND page_cache.href = topic_cache.href LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, href);
    // Only topic_cache and page_cache are watched, because subforum_cache is not part of this
    // query.
    return RxRoom.createFlowable(__db, false, new String[]{"topic_cache","page_cache"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // A page with a null image still produces an entry, so the list can hold nulls
            // alongside image strings.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled statement when the callable is garbage collected, since the Flowable
      // may run the query many times before then.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns an empty list, so no type converters are needed for these columns.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
