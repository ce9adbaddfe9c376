/*
 * Stores paging keys per topic, forum and sort order in the remoteKeys table, reads one back and
 * clears a forum's keys, all from Kotlin suspend functions. Each method wraps its SQL in a
 * Callable and hands it, with the caller's continuation, to CoroutinesRoom.execute, whose second
 * argument is true for the two writes and false for the read. The nullable prevKey and nextKey are
 * bound and read with explicit null checks, so a missing neighbouring page is stored as SQL NULL
 * rather than as a number.
 */
package org.zenriren.audiobookstorrent.common;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Room DAO for the remoteKeys table, written by hand in the style of Room's generated code. The
 * suspend methods run through CoroutinesRoom.execute: directly when the caller is inside a
 * withTransaction block, otherwise on Room's query or transaction dispatcher.
 */
public final class RemoteKeysDao_Impl implements RemoteKeysDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE on the composite key: a row with the same topicId, forumId and sortBy
   * replaces the stored one.
   */
  private final EntityInsertionAdapter<RemoteKeys> __insertionAdapterOfRemoteKeys;

  /**
   * One shared DELETE statement; acquire and release hand it out so two concurrent calls do not
   * share bound parameters.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearRemoteKeys;

  public RemoteKeysDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRemoteKeys = new EntityInsertionAdapter<RemoteKeys>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `remoteKeys` (`topicId`,`forumId`,`sortBy`,`prevKey`,`nextKey`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RemoteKeys value) {
        stmt.bindLong(1, value.getTopicId());
        stmt.bindLong(2, value.getForumId());
        stmt.bindLong(3, value.getSortBy());
        // Unboxing a null Integer for bindLong would throw, hence the check for both nullable
        // keys.
        if (value.getPrevKey() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getPrevKey());
        }
        if (value.getNextKey() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.getNextKey());
        }
      }
    };
    this.__preparedStmtOfClearRemoteKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM remoteKeys WHERE forumId = ? and sortBy = ?";
      }
    };
  }

  @Override
  public Object insertAll(final List<RemoteKeys> remoteKey, final Continuation<? super Unit> $completion) {
    // true runs the Callable in a transaction context, so the insert below happens on the
    // transaction dispatcher unless the caller already holds a transaction.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The whole list goes in one transaction, so one failure keeps none; an empty list
          // commits nothing.
          __insertionAdapterOfRemoteKeys.insert(remoteKey);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object remoteKeysRepoId(final long topicId, final int sortBy,
      final Continuation<? super RemoteKeys> $completion) {
    // Matches on topicId and sortBy only; when rows differ only in forumId, the first row the
    // cursor returns is used.
    final String _sql = "SELECT * FROM remoteKeys WHERE topicId = ? and sortBy = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, topicId);
    _statement.bindLong(2, sortBy);
    // false: a plain read with no transaction of its own.
    return CoroutinesRoom.execute(__db, false, new Callable<RemoteKeys>() {
      @Override
      public RemoteKeys call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // No key row for this topic and sort order resumes the caller with null.
          if (!_cursor.moveToFirst()) return null;
          // The nullable columns' indexes are looked up once so isNull can be tested before
          // getInt.
          final int _cursorIndexOfPrevKey = CursorUtil.getColumnIndexOrThrow(_cursor, "prevKey");
          final int _cursorIndexOfNextKey = CursorUtil.getColumnIndexOrThrow(_cursor, "nextKey");
          return new RemoteKeys(
              _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "topicId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "forumId")),
              _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sortBy")),
              _cursor.isNull(_cursorIndexOfPrevKey) ? null : _cursor.getInt(_cursorIndexOfPrevKey),
              _cursor.isNull(_cursorIndexOfNextKey) ? null : _cursor.getInt(_cursorIndexOfNextKey));
        } finally {
          _cursor.close();
          // The query runs exactly once, so the statement goes back to the pool right after it,
          // unlike the Flowable reads that release theirs in finalize.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object clearRemoteKeys(final int forumId, final int sortBy,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearRemoteKeys.acquire();
        _stmt.bindLong(1, forumId);
        _stmt.bindLong(2, sortBy);
        __db.beginTransaction();
        try {
          // Deletes the keys of every topic under this forum and sort order; a pair with no rows
          // deletes nothing.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Released in finally, so the shared statement is returned even when the delete throws.
          __preparedStmtOfClearRemoteKeys.release(_stmt);
        }
      }
    }, $completion);
  }
}
