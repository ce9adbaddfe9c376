/*
 * Keeps named settings as text in the settings table, one row per name. The write methods run
 * synchronously on the calling thread, each in its own transaction through one of three adapters.
 * getUserSettingsLive gives a Flowable of one setting that queries again on each change to the
 * settings table, and settingsCount answers with one blocking query whether a name is stored.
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
 * Room DAO for the settings table, written by hand in the style of Room's generated code.
 */
public final class UserSettingsDao_Impl extends UserSettingsDao {
  private final RoomDatabase __db;

  /**
   * INSERT OR REPLACE keyed on name makes insert an upsert: writing an existing name overwrites
   * its value.
   */
  private final EntityInsertionAdapter<Setting> __insertionAdapterOfSetting;

  private final EntityDeletionOrUpdateAdapter<Setting> __deletionAdapterOfSetting;

  /**
   * update changes only a name already stored; for a new name it updates zero rows and creates
   * nothing, so use insert for that.
   */
  private final EntityDeletionOrUpdateAdapter<Setting> __updateAdapterOfSetting;

  public UserSettingsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetting = new EntityInsertionAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `settings` (`name`,`value`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
        stmt.bindString(2, value.getValue());
      }
    };
    this.__deletionAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `settings` WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
      }
    };
    this.__updateAdapterOfSetting = new EntityDeletionOrUpdateAdapter<Setting>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `settings` SET `name` = ?,`value` = ? WHERE `name` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting value) {
        stmt.bindString(1, value.getName());
        stmt.bindString(2, value.getValue());
        // The name fills slot 3 for WHERE as well as slot 1, so the key stays the same.
        stmt.bindString(3, value.getName());
      }
    };
  }

  @Override
  public void insert(final Setting obj) {
    // Blocking on the calling thread; Room also rejects this on the main thread unless its builder
    // allows main-thread queries.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetting.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final Setting... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All the settings share one transaction, so a failure keeps none of them.
      __insertionAdapterOfSetting.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void remove(final Setting obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deletes by name alone; the value in obj is ignored.
      __deletionAdapterOfSetting.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final Setting obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSetting.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  protected Flowable<Setting> getUserSettingsLive(final String name) {
    final String _sql = "select * from settings where name = ?";
    // Held for the Flowable's whole life and released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, name);
    // A setting with no row gives null, which RxRoom turns into no emission.
    return RxRoom.createFlowable(__db, false, new String[]{"settings"}, new Callable<Setting>() {
      @Override
      public Setting call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          if (!_cursor.moveToFirst()) return null;
          // name is the primary key, so at most one row matches.
          return new Setting(_cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "name")),
              _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "value")));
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
  protected int settingsCount(final String name) {
    // Blocking, and because name is the primary key the count is only ever 0 or 1.
    final String _sql = "select count(*) from settings where name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindString(1, name);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // count(*) always yields one row; the 0 fallback covers only a cursor with no rows.
      return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
    } finally {
      _cursor.close();
      // Released right after the single query, since nothing reuses it.
      _statement.release();
    }
  }
}
