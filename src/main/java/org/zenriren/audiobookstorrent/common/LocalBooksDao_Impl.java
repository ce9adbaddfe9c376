/*
 * Stores, removes and watches rows of the localbook table, each keyed by href. Writes go through
 * three Room adapters, and each write method first checks that it is not inside a suspending
 * transaction, then opens a transaction, runs one adapter and marks it successful, so a thrown
 * exception rolls the write back. Reads are RxRoom Flowables that run their query again each time
 * the localbook table is invalidated. The insert and update adapters share bindLocalBook, and both
 * reads share readLocalBook, so the SQL column lists, these two helpers and the localbook schema
 * in LocalBooksDatabase_Impl must change together.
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
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the localbook table, written by hand in the style of Room's generated code.
 */
public final class LocalBooksDao_Impl extends LocalBooksDao {
  /**
   * The database that supplies the transactions, the adapters' prepared statements and the
   * invalidation tracker that makes the Flowables query again.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE: inserting a book whose href is already stored replaces that whole row, so
   * every column is overwritten, progress and playingSec included.
   */
  private final EntityInsertionAdapter<LocalBook> __insertionAdapterOfLocalBook;

  /**
   * Deletes by href alone; the passed book's other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter<LocalBook> __deletionAdapterOfLocalBook;

  /**
   * UPDATE OR ABORT by href: a book with no stored row updates zero rows and creates nothing,
   * unlike insert.
   */
  private final EntityDeletionOrUpdateAdapter<LocalBook> __updateAdapterOfLocalBook;

  public LocalBooksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLocalBook = new EntityInsertionAdapter<LocalBook>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `localbook` (`href`,`title`,`img`,`author`,`size`,`status`,`progress`,`activePeers`,`fileNames`,`currentFile`,`playingSec`,`fileCnt`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalBook value) {
        bindLocalBook(stmt, value);
      }
    };
    this.__deletionAdapterOfLocalBook = new EntityDeletionOrUpdateAdapter<LocalBook>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `localbook` WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalBook value) {
        stmt.bindLong(1, value.getHref());
      }
    };
    this.__updateAdapterOfLocalBook = new EntityDeletionOrUpdateAdapter<LocalBook>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `localbook` SET `href` = ?,`title` = ?,`img` = ?,`author` = ?,`size` = ?,`status` = ?,`progress` = ?,`activePeers` = ?,`fileNames` = ?,`currentFile` = ?,`playingSec` = ?,`fileCnt` = ? WHERE `href` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LocalBook value) {
        bindLocalBook(stmt, value);
        // WHERE href takes slot 13, after the twelve SET values; href is also set to itself, so an
        // update never moves a row to another key.
        stmt.bindLong(13, value.getHref());
      }
    };
  }

  /**
   * Binds slots 1 to 12 in the column order of both the INSERT list and the UPDATE SET list, so
   * reordering either SQL list without this method would write values into the wrong columns;
   * every text field goes through bindString into a NOT NULL column.
   */
  private static void bindLocalBook(SupportSQLiteStatement stmt, LocalBook value) {
    stmt.bindLong(1, value.getHref());
    stmt.bindString(2, value.getTitle());
    stmt.bindString(3, value.getImg());
    stmt.bindString(4, value.getAuthor());
    stmt.bindString(5, value.getSize());
    stmt.bindString(6, value.getStatus());
    // progress and activePeers are read back with getInt in readLocalBook and are widened to long
    // only for binding.
    stmt.bindLong(7, value.getProgress());
    stmt.bindLong(8, value.getActivePeers());
    stmt.bindString(9, value.getFileNames());
    stmt.bindLong(10, value.getCurrentFile());
    stmt.bindLong(11, value.getPlayingSec());
    stmt.bindLong(12, value.getFileCnt());
  }

  @Override
  public void insert(final LocalBook obj) {
    // Fails at once when called from inside a coroutine withTransaction block, where this blocking
    // call on the calling thread is not allowed.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLocalBook.insert(obj);
      // If the adapter throws, this line is skipped and endTransaction in the finally block rolls
      // the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final LocalBook... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the books go in one transaction, so one failure keeps none of them; an empty array
      // commits nothing.
      __insertionAdapterOfLocalBook.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final LocalBook obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds only href and runs the DELETE; a book that is not stored deletes nothing.
      __deletionAdapterOfLocalBook.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LocalBook obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfLocalBook.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected Flowable<List<LocalBook>> getLocalBooksLive() {
    final String _sql = "select * from localbook";
    // Acquired once and reused on every query the Flowable runs; it goes back to Room's pool only
    // in finalize, when the Callable is garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createFlowable(__db, false, new String[]{"localbook"}, new Callable<List<LocalBook>>() {
      @Override
      public List<LocalBook> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // The list is sized from getCount so it never regrows; an empty table emits an empty
          // list, whereas getLocalBookLive emits nothing for a missing row.
          final List<LocalBook> _result = new ArrayList<LocalBook>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            _result.add(readLocalBook(_cursor));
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
  protected Flowable<LocalBook> getLocalBookLive(final long bookId) {
    final String _sql = "select * from localbook where href=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // bookId is bound once, so every query this Flowable runs looks up the same href.
    _statement.bindLong(1, bookId);
    // No row gives null, which RxRoom turns into no emission.
    return RxRoom.createFlowable(__db, false, new String[]{"localbook"}, new Callable<LocalBook>() {
      @Override
      public LocalBook call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // href is the primary key, so at most one row can match and only the first is read.
          return _cursor.moveToFirst() ? readLocalBook(_cursor) : null;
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

  /**
   * Columns are found by name, so their order in select * does not matter, but a missing column
   * throws; the arguments are positional and must follow LocalBook's constructor order.
   */
  private static LocalBook readLocalBook(Cursor _cursor) {
    return new LocalBook(
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "href")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "title")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "img")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "author")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "size")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "status")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "progress")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "activePeers")),
        _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "fileNames")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "currentFile")),
        _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "playingSec")),
        _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "fileCnt")));
  }
}
