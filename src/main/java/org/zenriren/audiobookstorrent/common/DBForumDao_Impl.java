/*
 * Maps DBForum objects to rows of the forum_cache table and back, over the Room database passed to
 * the constructor. The constructor builds three statement adapters: insert-or-replace, delete by
 * href, and update by href. Each write method runs one adapter inside its own transaction and
 * commits only if the adapter call returns normally. The two read methods return Flowables that
 * run their query again whenever a table they name changes in this database, so subscribers get a
 * fresh list after writes made through any DAO.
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

public final class DBForumDao_Impl extends DBForumDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DBForum> __insertionAdapterOfDBForum;

  private final EntityDeletionOrUpdateAdapter<DBForum> __deletionAdapterOfDBForum;

  private final EntityDeletionOrUpdateAdapter<DBForum> __updateAdapterOfDBForum;

  public DBForumDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // SQLite's OR REPLACE deletes any existing row that conflicts on a unique constraint before
    // inserting, so a conflicting insert overwrites that row instead of failing.
    this.__insertionAdapterOfDBForum = new EntityInsertionAdapter<DBForum>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `forum_cache` (`href`,`title`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBForum value) {
        stmt.bindLong(1, value.getHref());
        // A null title is bound as SQL NULL, and the reader below turns it back into a null title;
        // bindString is only ever given non-null text.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
      }
    };
    this.__deletionAdapterOfDBForum = new EntityDeletionOrUpdateAdapter<DBForum>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `forum_cache` WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBForum value) {
        stmt.bindLong(1, value.getHref());
      }
    };
    // The update overwrites every column of the row matched by the object's own href.
    this.__updateAdapterOfDBForum = new EntityDeletionOrUpdateAdapter<DBForum>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `forum_cache` SET `href` = ?,`title` = ? WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DBForum value) {
        stmt.bindLong(1, value.getHref());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        // Href is bound twice, as the new value and in the WHERE clause. For href 7 and title "A"
        // the statement becomes SET href=7, title='A' WHERE href=7, so only the title changes. An
        // href with no row matches nothing, and nothing is written.
        stmt.bindLong(3, value.getHref());
      }
    };
  }

  @Override
  public void insert(final DBForum obj) {
    __db.assertNotSuspendingTransaction();
    // Without setTransactionSuccessful, endTransaction in the finally block rolls back, so an
    // exception from the adapter leaves the table unchanged.
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBForum.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final DBForum... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every element of the array is written in one transaction, so a failure on any element also
      // undoes the ones before it. An empty array commits an empty transaction.
      __insertionAdapterOfDBForum.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final DBForum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only href is bound, so the object's title plays no part in choosing the row to delete.
      __deletionAdapterOfDBForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DBForum obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // UPDATE OR ABORT stops this statement on a constraint conflict, and the resulting exception
      // skips the commit.
      __updateAdapterOfDBForum.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected Flowable<List<DBForum>> getForumsLive() {
    final String _sql = "SELECT * FROM forum_cache ORDER BY title ASC";
    // The second argument is the number of bind arguments, zero here. The statement is released in
    // the callable's finalize rather than after a query, because call runs again on every table
    // change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"forum_cache"}, new Callable<List<DBForum>>() {
      @Override
      public List<DBForum> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on each run, and the lookup throws if a column
          // is missing.
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final List<DBForum> _result = new ArrayList<DBForum>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DBForum _item;
            final int _tmpHref;
            // Href is read back as an int, matching the value the adapters bind with bindLong.
            _tmpHref = _cursor.getInt(_cursorIndexOfHref);
            final String _tmpTitle;
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            _item = new DBForum(_tmpHref,_tmpTitle);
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
  protected Flowable<List<String>> getForumImagesLive(final int href) {
    // Follows forum to its subforums, to their topics whose sortby is '1', to pages that share the
    // topic's href, and yields at most ten page images. A forum with no such pages gives an empty
    // list.
    final String _sql = "SELECT page_cache.image FROM  subforum_cache, topic_cache, page_cache WHERE subforum_cache.forum=? AND subforum_cache.href = topic_cache.subforum AND topic_cache.sortby='1' AND page_cache.href = topic_cache.href LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, href);
    // All three joined tables are watched, so a change to any of them runs the query again.
    return RxRoom.createFlowable(__db, false, new String[]{"subforum_cache","topic_cache","page_cache"}, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final String _item;
            // Column 0 is the only selected column, and a null image stays a null entry in the
            // list.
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

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
