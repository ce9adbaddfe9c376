/*
 * Keeps one text status for each integer sType in the workstatus table. The write methods run
 * synchronously on the calling thread, each in its own transaction through one of three adapters,
 * and getWorkStatusLive gives a Flowable of one sType's row that queries again each time the
 * workstatus table changes.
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

import java.util.concurrent.Callable;

/**
 * Room DAO for the workstatus table, written by hand in the style of Room's generated code.
 */
public final class WorkStatusDao_Impl extends WorkStatusDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE keyed on sType makes insert an upsert: writing a stored sType replaces its
   * text.
   */
  private final EntityInsertionAdapter<WorkStatus> __insertionAdapterOfWorkStatus;

  private final EntityDeletionOrUpdateAdapter<WorkStatus> __deletionAdapterOfWorkStatus;

  /**
   * update changes only an sType already stored; a new sType updates zero rows, so the first write
   * must be insert.
   */
  private final EntityDeletionOrUpdateAdapter<WorkStatus> __updateAdapterOfWorkStatus;

  public WorkStatusDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfWorkStatus = new EntityInsertionAdapter<WorkStatus>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `workstatus` (`sType`,`text`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkStatus value) {
        stmt.bindLong(1, value.getSType());
        stmt.bindString(2, value.getText());
      }
    };
    this.__deletionAdapterOfWorkStatus = new EntityDeletionOrUpdateAdapter<WorkStatus>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `workstatus` WHERE `sType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkStatus value) {
        stmt.bindLong(1, value.getSType());
      }
    };
    this.__updateAdapterOfWorkStatus = new EntityDeletionOrUpdateAdapter<WorkStatus>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `workstatus` SET `sType` = ?,`text` = ? WHERE `sType` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, WorkStatus value) {
        stmt.bindLong(1, value.getSType());
        stmt.bindString(2, value.getText());
        // sType fills slot 3 for WHERE as well as slot 1, so the key stays the same.
        stmt.bindLong(3, value.getSType());
      }
    };
  }

  @Override
  public void insert(final WorkStatus obj) {
    // Blocking on the calling thread, so callers must be off the main thread and outside any
    // coroutine transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfWorkStatus.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final WorkStatus... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the statuses share one transaction, so a failure keeps none of them.
      __insertionAdapterOfWorkStatus.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final WorkStatus obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by sType alone; the text in obj is ignored.
      __deletionAdapterOfWorkStatus.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final WorkStatus obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfWorkStatus.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected Flowable<WorkStatus> getWorkStatusLive(final int sType) {
    final String _sql = "select * from workstatus where sType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // sType is bound once, so every query this Flowable runs reads the same row.
    _statement.bindLong(1, sType);
    // No row gives null, which RxRoom turns into no emission.
    return RxRoom.createFlowable(__db, false, new String[]{"workstatus"}, new Callable<WorkStatus>() {
      @Override
      public WorkStatus call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // sType is the primary key, so only the first row can match.
          if (!_cursor.moveToFirst()) return null;
          return new WorkStatus(_cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "sType")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "text")));
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement is released only when the Callable is garbage collected, since every query
        // the Flowable runs reuses it.
        _statement.release();
      }
    });
  }
}
