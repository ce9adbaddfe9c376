/*
 * Stores and loads DBPage records in the page_cache SQLite table through a Room database. The
 * constructor builds three statement adapters over the shared RoomDatabase. Each adapter pairs one
 * SQL string with a bind method that copies a DBPage's fields into numbered placeholders, and
 * insert, remove and update each wrap one adapter call in a transaction of its own. Both reads
 * select by href, resolve every column index by name, turn the first row into a DBPage through its
 * 29-argument constructor and yield null when nothing matches. getPageLive returns that lookup as
 * a Flowable that repeats it whenever page_cache is invalidated, while getPageByHref runs it once
 * on the calling thread.
 */
package org.zenriren.audiobookstorrent.common;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Flowable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Concrete DBPageDao backed by Room. Every SQL string, placeholder position and column name here
 * must stay in step with the page_cache table and with DBPage's getters and constructor. A
 * mismatched column name on the read side shows up only when a query runs, as an exception from
 * getColumnIndexOrThrow.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBPageDao_Impl extends DBPageDao {
  // The database that owns every adapter and query below; all transactions and cursors are opened
  // through it.
  private final RoomDatabase __db;

  // Writes whole rows with INSERT OR REPLACE, rebinding its statement for each object passed to
  // insert.
  private final EntityInsertionAdapter<DBPage> __insertionAdapterOfDBPage;

  // Deletes by href only; the rest of the DBPage passed in is ignored by its bind method.
  private final EntityDeletionOrUpdateAdapter<DBPage> __deletionAdapterOfDBPage;

  // Rewrites every column of the row whose href matches the object's href.
  private final EntityDeletionOrUpdateAdapter<DBPage> __updateAdapterOfDBPage;

  // Builds all three write adapters up front against the given database, and the read methods
  // later use the same __db. Because of this, writes through the adapters invalidate page_cache
  // for Flowables created by getPageLive on this DAO.
  public DBPageDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDBPage = new EntityInsertionAdapter<DBPage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR REPLACE means a row that collides on a unique key is removed and the new one is
        // written in its place, so inserting a page that is already cached overwrites all 29
        // columns rather than failing. The column list order fixes the placeholder numbers used in
        // bind below: href is 1, title is 2, and so on up to modified at 29.
        return "INSERT OR REPLACE INTO `page_cache` (`href`,`title`,`topic_author`,`seedcnt`,`leechcnt`,`size`,`image`,`dlink`,`added`,`connected`,`year`,`author`,`reader`,`series`,`booknum`,`janre`,`issue`,`translation`,`publisher`,`isbn`,`issuetype`,`cleaned`,`category`,`techdata`,`music`,`time`,`description`,`dopinfo`,`modified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column list above exactly. Moving a column in one
      // place without the other would store values under the wrong column names.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DBPage value) {
        // href is a primitive int, so it is never null; it is widened to long for SQLite's integer
        // binding, and for example href 12345 binds as 12345L.
        stmt.bindLong(1, value.getHref());
        // Each nullable String field follows the same rule: a Java null becomes SQL NULL through
        // bindNull, otherwise the text is bound unchanged.
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getTopic_author() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTopic_author());
        }
        // Counts such as seedcnt and leechcnt are carried as strings and bound with bindString
        // like the other text fields; no parsing to a number happens in this class.
        if (value.getSeedCnt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSeedCnt());
        }
        if (value.getLeechCnt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLeechCnt());
        }
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        if (value.getDLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDLink());
        }
        // added is the only nullable numeric field: a null Long becomes SQL NULL, otherwise it is
        // unboxed and bound as an integer.
        if (value.getAdded() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAdded());
        }
        if (value.getConnected() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getConnected());
        }
        if (value.getYear() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getYear());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAuthor());
        }
        if (value.getReader() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReader());
        }
        if (value.getSeries() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSeries());
        }
        if (value.getBooknum() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBooknum());
        }
        if (value.getJanre() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getJanre());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIssue());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTranslation());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPublisher());
        }
        if (value.getIsbn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getIsbn());
        }
        if (value.getIssuetype() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIssuetype());
        }
        if (value.getCleaned() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCleaned());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCategory());
        }
        if (value.getTechdata() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getTechdata());
        }
        if (value.getMusic() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMusic());
        }
        if (value.getTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getTime());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescription());
        }
        if (value.getDopinfo() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDopinfo());
        }
        // modified is a primitive long with no null branch, so every inserted row carries a value
        // in this column.
        stmt.bindLong(29, value.getModified());
      }
    };
    this.__deletionAdapterOfDBPage = new EntityDeletionOrUpdateAdapter<DBPage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // Only the key is needed to find the row; the entity's other fields play no part in a
        // delete.
        return "DELETE FROM `page_cache` WHERE `href` = ?";
      }

      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DBPage value) {
        // Placeholder 1 is the only one in the DELETE statement. The href the object holds at call
        // time decides which row is removed.
        stmt.bindLong(1, value.getHref());
      }
    };
    this.__updateAdapterOfDBPage = new EntityDeletionOrUpdateAdapter<DBPage>(__db) {
      @Override
      @NonNull
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, and the transaction
        // in update then rolls it back. The statement has 30 placeholders: 29 for the SET list in
        // the same order as the insert, plus one for the WHERE key. If no row has that href,
        // nothing changes and no error is raised.
        return "UPDATE OR ABORT `page_cache` SET `href` = ?,`title` = ?,`topic_author` = ?,`seedcnt` = ?,`leechcnt` = ?,`size` = ?,`image` = ?,`dlink` = ?,`added` = ?,`connected` = ?,`year` = ?,`author` = ?,`reader` = ?,`series` = ?,`booknum` = ?,`janre` = ?,`issue` = ?,`translation` = ?,`publisher` = ?,`isbn` = ?,`issuetype` = ?,`cleaned` = ?,`category` = ?,`techdata` = ?,`music` = ?,`time` = ?,`description` = ?,`dopinfo` = ?,`modified` = ? WHERE `href` = ?";
      }

      // Positions 1 to 29 are bound exactly as in the insertion adapter, so a change to one bind
      // method has to be mirrored in the other.
      @Override
      public void bind(@NonNull final SupportSQLiteStatement stmt, @NonNull final DBPage value) {
        stmt.bindLong(1, value.getHref());
        if (value.getTitle() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTitle());
        }
        if (value.getTopic_author() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getTopic_author());
        }
        if (value.getSeedCnt() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSeedCnt());
        }
        if (value.getLeechCnt() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getLeechCnt());
        }
        if (value.getSize() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSize());
        }
        if (value.getImage() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getImage());
        }
        if (value.getDLink() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDLink());
        }
        if (value.getAdded() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindLong(9, value.getAdded());
        }
        if (value.getConnected() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getConnected());
        }
        if (value.getYear() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getYear());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getAuthor());
        }
        if (value.getReader() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getReader());
        }
        if (value.getSeries() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getSeries());
        }
        if (value.getBooknum() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getBooknum());
        }
        if (value.getJanre() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getJanre());
        }
        if (value.getIssue() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getIssue());
        }
        if (value.getTranslation() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTranslation());
        }
        if (value.getPublisher() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getPublisher());
        }
        if (value.getIsbn() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getIsbn());
        }
        if (value.getIssuetype() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getIssuetype());
        }
        if (value.getCleaned() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getCleaned());
        }
        if (value.getCategory() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getCategory());
        }
        if (value.getTechdata() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getTechdata());
        }
        if (value.getMusic() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getMusic());
        }
        if (value.getTime() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getTime());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getDescription());
        }
        if (value.getDopinfo() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.getDopinfo());
        }
        stmt.bindLong(29, value.getModified());
        // The 30th placeholder is the WHERE key and comes from the same getter as position 1, so
        // SET href rewrites the key to the value it already has. An update therefore never moves a
        // row to a different href. For an object with href 42, positions 1 and 30 are both bound
        // to 42, and only row 42 is touched.
        stmt.bindLong(30, value.getHref());
      }
    };
  }

  // Runs the single insert in its own transaction. If the adapter throws, setTransactionSuccessful
  // is skipped and endTransaction in the finally block rolls the write back. RoomDatabase's
  // beginTransaction also rejects calls on the main thread unless the database was built to allow
  // them.
  @Override
  public void insert(final DBPage obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBPage.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // All objects are written inside one transaction, so the batch is all or nothing: if the third
  // of five rows throws, the first two are rolled back too. An empty array commits a transaction
  // that writes nothing.
  @Override
  public void insert(final DBPage... obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDBPage.insert(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // handle runs the DELETE and returns the number of rows removed, which is discarded here.
  // Removing a page that is not cached therefore completes silently.
  @Override
  public void remove(final DBPage obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfDBPage.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // As with remove, the affected-row count from handle is dropped. Updating a page that was never
  // inserted leaves the table unchanged without an error.
  @Override
  public void update(final DBPage obj) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDBPage.handle(obj);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // The statement is acquired and bound once, then reused by every re-run of the callable, so it
  // cannot be released when one query ends. It goes back to the pool only in finalize below. href
  // is captured when the method is called, so looking up a different href needs a new Flowable.
  @Override
  protected Flowable<DBPage> getPageLive(final int href) {
    final String _sql = "SELECT * FROM page_cache WHERE href=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, href);
    // false makes each re-query run outside a transaction. The table array tells Room's
    // invalidation tracker which table's changes trigger a new lookup, so insert, remove or update
    // on this database make subscribers receive a fresh DBPage. RxRoom turns the callable into a
    // Maybe, so when no row exists that round completes empty and nothing is emitted, rather than
    // a null.
    return RxRoom.createFlowable(__db, false, new String[]{"page_cache"}, new Callable<DBPage>() {
      @Override
      @Nullable
      public DBPage call() throws Exception {
        // false means the cursor is read directly rather than copied into memory first. The null
        // argument passes no cancellation signal, so a running query cannot be cancelled from
        // here.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are looked up by name on every run, before the row is read, so the order of
          // columns that SELECT * returns does not matter. A missing column throws
          // IllegalArgumentException, which reaches subscribers as an error.
          final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
          final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
          final int _cursorIndexOfTopicAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_author");
          final int _cursorIndexOfSeedCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "seedcnt");
          final int _cursorIndexOfLeechCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "leechcnt");
          final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
          final int _cursorIndexOfDLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dlink");
          final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
          final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "connected");
          final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
          final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
          final int _cursorIndexOfReader = CursorUtil.getColumnIndexOrThrow(_cursor, "reader");
          final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
          final int _cursorIndexOfBooknum = CursorUtil.getColumnIndexOrThrow(_cursor, "booknum");
          final int _cursorIndexOfJanre = CursorUtil.getColumnIndexOrThrow(_cursor, "janre");
          final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
          final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
          final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
          final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
          final int _cursorIndexOfIssuetype = CursorUtil.getColumnIndexOrThrow(_cursor, "issuetype");
          final int _cursorIndexOfCleaned = CursorUtil.getColumnIndexOrThrow(_cursor, "cleaned");
          final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
          final int _cursorIndexOfTechdata = CursorUtil.getColumnIndexOrThrow(_cursor, "techdata");
          final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
          final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfDopinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dopinfo");
          final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
          final DBPage _result;
          // Only the first row is read; any further matching rows are ignored, and with no rows
          // the result is null.
          if(_cursor.moveToFirst()) {
            final int _tmpHref;
            // href comes back through getInt, mirroring the int passed to the query.
            _tmpHref = _cursor.getInt(_cursorIndexOfHref);
            final String _tmpTitle;
            // Every nullable text column is checked with isNull first, so SQL NULL reaches DBPage
            // as a Java null.
            if (_cursor.isNull(_cursorIndexOfTitle)) {
              _tmpTitle = null;
            } else {
              _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
            }
            final String _tmpTopic_author;
            if (_cursor.isNull(_cursorIndexOfTopicAuthor)) {
              _tmpTopic_author = null;
            } else {
              _tmpTopic_author = _cursor.getString(_cursorIndexOfTopicAuthor);
            }
            final String _tmpSeedCnt;
            if (_cursor.isNull(_cursorIndexOfSeedCnt)) {
              _tmpSeedCnt = null;
            } else {
              _tmpSeedCnt = _cursor.getString(_cursorIndexOfSeedCnt);
            }
            final String _tmpLeechCnt;
            if (_cursor.isNull(_cursorIndexOfLeechCnt)) {
              _tmpLeechCnt = null;
            } else {
              _tmpLeechCnt = _cursor.getString(_cursorIndexOfLeechCnt);
            }
            final String _tmpSize;
            if (_cursor.isNull(_cursorIndexOfSize)) {
              _tmpSize = null;
            } else {
              _tmpSize = _cursor.getString(_cursorIndexOfSize);
            }
            final String _tmpImage;
            if (_cursor.isNull(_cursorIndexOfImage)) {
              _tmpImage = null;
            } else {
              _tmpImage = _cursor.getString(_cursorIndexOfImage);
            }
            final String _tmpDLink;
            if (_cursor.isNull(_cursorIndexOfDLink)) {
              _tmpDLink = null;
            } else {
              _tmpDLink = _cursor.getString(_cursorIndexOfDLink);
            }
            // added is read into a boxed Long so that SQL NULL stays null. A primitive read would
            // lose the difference between NULL and a stored value.
            final Long _tmpAdded;
            if (_cursor.isNull(_cursorIndexOfAdded)) {
              _tmpAdded = null;
            } else {
              _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
            }
            final String _tmpConnected;
            if (_cursor.isNull(_cursorIndexOfConnected)) {
              _tmpConnected = null;
            } else {
              _tmpConnected = _cursor.getString(_cursorIndexOfConnected);
            }
            final String _tmpYear;
            if (_cursor.isNull(_cursorIndexOfYear)) {
              _tmpYear = null;
            } else {
              _tmpYear = _cursor.getString(_cursorIndexOfYear);
            }
            final String _tmpAuthor;
            if (_cursor.isNull(_cursorIndexOfAuthor)) {
              _tmpAuthor = null;
            } else {
              _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
            }
            final String _tmpReader;
            if (_cursor.isNull(_cursorIndexOfReader)) {
              _tmpReader = null;
            } else {
              _tmpReader = _cursor.getString(_cursorIndexOfReader);
            }
            final String _tmpSeries;
            if (_cursor.isNull(_cursorIndexOfSeries)) {
              _tmpSeries = null;
            } else {
              _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
            }
            final String _tmpBooknum;
            if (_cursor.isNull(_cursorIndexOfBooknum)) {
              _tmpBooknum = null;
            } else {
              _tmpBooknum = _cursor.getString(_cursorIndexOfBooknum);
            }
            final String _tmpJanre;
            if (_cursor.isNull(_cursorIndexOfJanre)) {
              _tmpJanre = null;
            } else {
              _tmpJanre = _cursor.getString(_cursorIndexOfJanre);
            }
            final String _tmpIssue;
            if (_cursor.isNull(_cursorIndexOfIssue)) {
              _tmpIssue = null;
            } else {
              _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
            }
            final String _tmpTranslation;
            if (_cursor.isNull(_cursorIndexOfTranslation)) {
              _tmpTranslation = null;
            } else {
              _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
            }
            final String _tmpPublisher;
            if (_cursor.isNull(_cursorIndexOfPublisher)) {
              _tmpPublisher = null;
            } else {
              _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
            }
            final String _tmpIsbn;
            if (_cursor.isNull(_cursorIndexOfIsbn)) {
              _tmpIsbn = null;
            } else {
              _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
            }
            final String _tmpIssuetype;
            if (_cursor.isNull(_cursorIndexOfIssuetype)) {
              _tmpIssuetype = null;
            } else {
              _tmpIssuetype = _cursor.getString(_cursorIndexOfIssuetype);
            }
            final String _tmpCleaned;
            if (_cursor.isNull(_cursorIndexOfCleaned)) {
              _tmpCleaned = null;
            } else {
              _tmpCleaned = _cursor.getString(_cursorIndexOfCleaned);
            }
            final String _tmpCategory;
            if (_cursor.isNull(_cursorIndexOfCategory)) {
              _tmpCategory = null;
            } else {
              _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
            }
            final String _tmpTechdata;
            if (_cursor.isNull(_cursorIndexOfTechdata)) {
              _tmpTechdata = null;
            } else {
              _tmpTechdata = _cursor.getString(_cursorIndexOfTechdata);
            }
            final String _tmpMusic;
            if (_cursor.isNull(_cursorIndexOfMusic)) {
              _tmpMusic = null;
            } else {
              _tmpMusic = _cursor.getString(_cursorIndexOfMusic);
            }
            final String _tmpTime;
            if (_cursor.isNull(_cursorIndexOfTime)) {
              _tmpTime = null;
            } else {
              _tmpTime = _cursor.getString(_cursorIndexOfTime);
            }
            final String _tmpDescription;
            if (_cursor.isNull(_cursorIndexOfDescription)) {
              _tmpDescription = null;
            } else {
              _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            }
            final String _tmpDopinfo;
            if (_cursor.isNull(_cursorIndexOfDopinfo)) {
              _tmpDopinfo = null;
            } else {
              _tmpDopinfo = _cursor.getString(_cursorIndexOfDopinfo);
            }
            final long _tmpModified;
            // modified is read without an isNull check, matching the primitive long it is bound
            // from in both write adapters.
            _tmpModified = _cursor.getLong(_cursorIndexOfModified);
            // Arguments go in the constructor's parameter order, which matches the INSERT column
            // list. A field added to DBPage needs a new index lookup, a new read and a new
            // argument here and in getPageByHref, as well as new placeholders in both write
            // adapters.
            _result = new DBPage(_tmpHref,_tmpTitle,_tmpTopic_author,_tmpSeedCnt,_tmpLeechCnt,_tmpSize,_tmpImage,_tmpDLink,_tmpAdded,_tmpConnected,_tmpYear,_tmpAuthor,_tmpReader,_tmpSeries,_tmpBooknum,_tmpJanre,_tmpIssue,_tmpTranslation,_tmpPublisher,_tmpIsbn,_tmpIssuetype,_tmpCleaned,_tmpCategory,_tmpTechdata,_tmpMusic,_tmpTime,_tmpDescription,_tmpDopinfo,_tmpModified);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every run, including when mapping throws, while the shared
          // statement stays bound for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the bound statement to RoomSQLiteQuery's pool once the callable is collected;
        // until then this Flowable holds it.
        _statement.release();
      }
    });
  }

  // Synchronous form of the same lookup. It blocks the calling thread, opens one cursor, and
  // returns the row for href, or null when the cache has no entry.
  @Override
  public DBPage getPageByHref(final int href) {
    final String _sql = "SELECT * FROM page_cache WHERE href=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, href);
    __db.assertNotSuspendingTransaction();
    // Same query call as in getPageLive: no in-memory copy of the cursor and no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
      final int _cursorIndexOfTopicAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_author");
      final int _cursorIndexOfSeedCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "seedcnt");
      final int _cursorIndexOfLeechCnt = CursorUtil.getColumnIndexOrThrow(_cursor, "leechcnt");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
      final int _cursorIndexOfDLink = CursorUtil.getColumnIndexOrThrow(_cursor, "dlink");
      final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
      final int _cursorIndexOfConnected = CursorUtil.getColumnIndexOrThrow(_cursor, "connected");
      final int _cursorIndexOfYear = CursorUtil.getColumnIndexOrThrow(_cursor, "year");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfReader = CursorUtil.getColumnIndexOrThrow(_cursor, "reader");
      final int _cursorIndexOfSeries = CursorUtil.getColumnIndexOrThrow(_cursor, "series");
      final int _cursorIndexOfBooknum = CursorUtil.getColumnIndexOrThrow(_cursor, "booknum");
      final int _cursorIndexOfJanre = CursorUtil.getColumnIndexOrThrow(_cursor, "janre");
      final int _cursorIndexOfIssue = CursorUtil.getColumnIndexOrThrow(_cursor, "issue");
      final int _cursorIndexOfTranslation = CursorUtil.getColumnIndexOrThrow(_cursor, "translation");
      final int _cursorIndexOfPublisher = CursorUtil.getColumnIndexOrThrow(_cursor, "publisher");
      final int _cursorIndexOfIsbn = CursorUtil.getColumnIndexOrThrow(_cursor, "isbn");
      final int _cursorIndexOfIssuetype = CursorUtil.getColumnIndexOrThrow(_cursor, "issuetype");
      final int _cursorIndexOfCleaned = CursorUtil.getColumnIndexOrThrow(_cursor, "cleaned");
      final int _cursorIndexOfCategory = CursorUtil.getColumnIndexOrThrow(_cursor, "category");
      final int _cursorIndexOfTechdata = CursorUtil.getColumnIndexOrThrow(_cursor, "techdata");
      final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfDopinfo = CursorUtil.getColumnIndexOrThrow(_cursor, "dopinfo");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "modified");
      final DBPage _result;
      // As in getPageLive, only the first row becomes a DBPage, and an empty result gives null,
      // which callers must treat as not cached.
      if(_cursor.moveToFirst()) {
        final int _tmpHref;
        _tmpHref = _cursor.getInt(_cursorIndexOfHref);
        final String _tmpTitle;
        // Text columns are null-checked the same way as in getPageLive, so both reads build
        // identical objects from the same row.
        if (_cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
        }
        final String _tmpTopic_author;
        if (_cursor.isNull(_cursorIndexOfTopicAuthor)) {
          _tmpTopic_author = null;
        } else {
          _tmpTopic_author = _cursor.getString(_cursorIndexOfTopicAuthor);
        }
        final String _tmpSeedCnt;
        if (_cursor.isNull(_cursorIndexOfSeedCnt)) {
          _tmpSeedCnt = null;
        } else {
          _tmpSeedCnt = _cursor.getString(_cursorIndexOfSeedCnt);
        }
        final String _tmpLeechCnt;
        if (_cursor.isNull(_cursorIndexOfLeechCnt)) {
          _tmpLeechCnt = null;
        } else {
          _tmpLeechCnt = _cursor.getString(_cursorIndexOfLeechCnt);
        }
        final String _tmpSize;
        if (_cursor.isNull(_cursorIndexOfSize)) {
          _tmpSize = null;
        } else {
          _tmpSize = _cursor.getString(_cursorIndexOfSize);
        }
        final String _tmpImage;
        if (_cursor.isNull(_cursorIndexOfImage)) {
          _tmpImage = null;
        } else {
          _tmpImage = _cursor.getString(_cursorIndexOfImage);
        }
        final String _tmpDLink;
        if (_cursor.isNull(_cursorIndexOfDLink)) {
          _tmpDLink = null;
        } else {
          _tmpDLink = _cursor.getString(_cursorIndexOfDLink);
        }
        final Long _tmpAdded;
        if (_cursor.isNull(_cursorIndexOfAdded)) {
          _tmpAdded = null;
        } else {
          _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
        }
        final String _tmpConnected;
        if (_cursor.isNull(_cursorIndexOfConnected)) {
          _tmpConnected = null;
        } else {
          _tmpConnected = _cursor.getString(_cursorIndexOfConnected);
        }
        final String _tmpYear;
        if (_cursor.isNull(_cursorIndexOfYear)) {
          _tmpYear = null;
        } else {
          _tmpYear = _cursor.getString(_cursorIndexOfYear);
        }
        final String _tmpAuthor;
        if (_cursor.isNull(_cursorIndexOfAuthor)) {
          _tmpAuthor = null;
        } else {
          _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        }
        final String _tmpReader;
        if (_cursor.isNull(_cursorIndexOfReader)) {
          _tmpReader = null;
        } else {
          _tmpReader = _cursor.getString(_cursorIndexOfReader);
        }
        final String _tmpSeries;
        if (_cursor.isNull(_cursorIndexOfSeries)) {
          _tmpSeries = null;
        } else {
          _tmpSeries = _cursor.getString(_cursorIndexOfSeries);
        }
        final String _tmpBooknum;
        if (_cursor.isNull(_cursorIndexOfBooknum)) {
          _tmpBooknum = null;
        } else {
          _tmpBooknum = _cursor.getString(_cursorIndexOfBooknum);
        }
        final String _tmpJanre;
        if (_cursor.isNull(_cursorIndexOfJanre)) {
          _tmpJanre = null;
        } else {
          _tmpJanre = _cursor.getString(_cursorIndexOfJanre);
        }
        final String _tmpIssue;
        if (_cursor.isNull(_cursorIndexOfIssue)) {
          _tmpIssue = null;
        } else {
          _tmpIssue = _cursor.getString(_cursorIndexOfIssue);
        }
        final String _tmpTranslation;
        if (_cursor.isNull(_cursorIndexOfTranslation)) {
          _tmpTranslation = null;
        } else {
          _tmpTranslation = _cursor.getString(_cursorIndexOfTranslation);
        }
        final String _tmpPublisher;
        if (_cursor.isNull(_cursorIndexOfPublisher)) {
          _tmpPublisher = null;
        } else {
          _tmpPublisher = _cursor.getString(_cursorIndexOfPublisher);
        }
        final String _tmpIsbn;
        if (_cursor.isNull(_cursorIndexOfIsbn)) {
          _tmpIsbn = null;
        } else {
          _tmpIsbn = _cursor.getString(_cursorIndexOfIsbn);
        }
        final String _tmpIssuetype;
        if (_cursor.isNull(_cursorIndexOfIssuetype)) {
          _tmpIssuetype = null;
        } else {
          _tmpIssuetype = _cursor.getString(_cursorIndexOfIssuetype);
        }
        final String _tmpCleaned;
        if (_cursor.isNull(_cursorIndexOfCleaned)) {
          _tmpCleaned = null;
        } else {
          _tmpCleaned = _cursor.getString(_cursorIndexOfCleaned);
        }
        final String _tmpCategory;
        if (_cursor.isNull(_cursorIndexOfCategory)) {
          _tmpCategory = null;
        } else {
          _tmpCategory = _cursor.getString(_cursorIndexOfCategory);
        }
        final String _tmpTechdata;
        if (_cursor.isNull(_cursorIndexOfTechdata)) {
          _tmpTechdata = null;
        } else {
          _tmpTechdata = _cursor.getString(_cursorIndexOfTechdata);
        }
        final String _tmpMusic;
        if (_cursor.isNull(_cursorIndexOfMusic)) {
          _tmpMusic = null;
        } else {
          _tmpMusic = _cursor.getString(_cursorIndexOfMusic);
        }
        final String _tmpTime;
        if (_cursor.isNull(_cursorIndexOfTime)) {
          _tmpTime = null;
        } else {
          _tmpTime = _cursor.getString(_cursorIndexOfTime);
        }
        final String _tmpDescription;
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        }
        final String _tmpDopinfo;
        if (_cursor.isNull(_cursorIndexOfDopinfo)) {
          _tmpDopinfo = null;
        } else {
          _tmpDopinfo = _cursor.getString(_cursorIndexOfDopinfo);
        }
        final long _tmpModified;
        _tmpModified = _cursor.getLong(_cursorIndexOfModified);
        // Same argument order as in getPageLive; the two mappings must change together.
        _result = new DBPage(_tmpHref,_tmpTitle,_tmpTopic_author,_tmpSeedCnt,_tmpLeechCnt,_tmpSize,_tmpImage,_tmpDLink,_tmpAdded,_tmpConnected,_tmpYear,_tmpAuthor,_tmpReader,_tmpSeries,_tmpBooknum,_tmpJanre,_tmpIssue,_tmpTranslation,_tmpPublisher,_tmpIsbn,_tmpIssuetype,_tmpCleaned,_tmpCategory,_tmpTechdata,_tmpMusic,_tmpTime,_tmpDescription,_tmpDopinfo,_tmpModified);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor and the statement are both released in the finally block, so a mapping
      // exception still returns the statement to the pool. Unlike getPageLive, this statement is
      // used once and released at once.
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because every column maps to String, int, long or Long, which Room binds and reads
  // without a type converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
