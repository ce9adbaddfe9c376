/*
 * Keeps the topic_cache table, whose rows tie a topic href to a subforum, start offset, sort
 * field, sort order and modified time, and reads it back joined with page_cache as DisplayTopic
 * rows. Writes go through insert, delete and update adapters plus one shared delete statement, all
 * created in the constructor and each run in its own transaction on the single RoomDatabase. Reads
 * come in three kinds: paged sources over the topic_cache and page_cache join that reload when
 * either table changes, Flowables over page_cache filtered by a list of hrefs that re-emit when
 * page_cache changes, and one-shot count and modified-time lookups. A listing is written, cleared
 * and paged by the same subforum, sortby and sortord values, while the lookups key on subforum,
 * start and sortby.
 */
package org.zenriren.audiobookstorrent.common;

import android.database.Cursor;

import androidx.paging.PagingSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetPagingSource;
import androidx.room.rxjava3.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.rxjava3.core.Flowable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements DBTopicDao on one RoomDatabase; every DBTopic field is bound with bindLong, so each
 * getter's value must fit in a long.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBTopicDao_Impl extends DBTopicDao {
    // Shared by every method: writes open transactions on it and reads query through it, so both
    // see the same data and change notifications.
    private final RoomDatabase __db;

    // Reused for each insert; with the REPLACE conflict rule, a topic that clashes with a stored
    // row on the primary key or a unique constraint overwrites that row instead of failing.
    private final EntityInsertionAdapter<DBTopic> __insertionAdapterOfDBTopic;

    // Deletes by id alone, so only the id of the passed DBTopic matters.
    private final EntityDeletionOrUpdateAdapter<DBTopic> __deletionAdapterOfDBTopic;

    // Rewrites all seven columns of the row whose id equals the topic's id.
    private final EntityDeletionOrUpdateAdapter<DBTopic> __updateAdapterOfDBTopic;

    // Acquire hands out the cached statement when it is free and release gives it back, so every
    // acquire in clearTopicsOrd must be matched by a release.
    private final SharedSQLiteStatement __preparedStmtOfClearTopicsOrd;

    // Only builds the adapter objects; each supplies its SQL through createQuery, and all of them
    // work against the database passed in.
    public DBTopicDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfDBTopic = new EntityInsertionAdapter<DBTopic>(__db) {
            @Override
            public String createQuery() {
                // The seven placeholders map in order to the seven binds below; an index mismatch
                // would put values in the wrong columns without any error.
                return "INSERT OR REPLACE INTO `topic_cache` (`id`,`href`,`subforum`,`start`,`sortby`,`sortord`,`modified`) VALUES (?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBTopic value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getHref());
                stmt.bindLong(3, value.getSubforum());
                stmt.bindLong(4, value.getStart());
                stmt.bindLong(5, value.getSortBy());
                stmt.bindLong(6, value.getSortOrd());
                stmt.bindLong(7, value.getModified());
            }
        };
        this.__deletionAdapterOfDBTopic = new EntityDeletionOrUpdateAdapter<DBTopic>(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `topic_cache` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBTopic value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.__updateAdapterOfDBTopic = new EntityDeletionOrUpdateAdapter<DBTopic>(__db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw, which skips
                // setTransactionSuccessful in update so its transaction rolls back.
                return "UPDATE OR ABORT `topic_cache` SET `id` = ?,`href` = ?,`subforum` = ?,`start` = ?,`sortby` = ?,`sortord` = ?,`modified` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, DBTopic value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getHref());
                stmt.bindLong(3, value.getSubforum());
                stmt.bindLong(4, value.getStart());
                stmt.bindLong(5, value.getSortBy());
                stmt.bindLong(6, value.getSortOrd());
                stmt.bindLong(7, value.getModified());
                // Position 8 repeats the id for the WHERE clause, so the id written in position 1
                // is the same value and update never changes a row's id.
                stmt.bindLong(8, value.getId());
            }
        };
        this.__preparedStmtOfClearTopicsOrd = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Start is not in the WHERE clause, so every stored start offset of the given
                // subforum, sortby and sortord is deleted in one statement.
                final String _query = "DELETE FROM topic_cache WHERE subforum = ? AND sortby=? AND sortord=?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final DBTopic topic) {
        // Room's guard against mixing this blocking call with a suspending transaction, checked
        // before any work starts.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the insert back.
            __insertionAdapterOfDBTopic.insert(topic);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insert(final DBTopic... topics) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // All topics go in one transaction: one failing row rolls back the whole batch, and an
            // empty array commits nothing.
            __insertionAdapterOfDBTopic.insert(topics);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void remove(final DBTopic topic) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // The row count from handle is discarded, so removing a topic that is not stored is a
            // silent no-op.
            __deletionAdapterOfDBTopic.handle(topic);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void update(final DBTopic topic) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // As with remove, a topic whose id matches no row changes nothing and raises no error.
            __updateAdapterOfDBTopic.handle(topic);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    protected void clearTopicsOrd(final int subforum, final int sortBy, final int sortOrd) {
        __db.assertNotSuspendingTransaction();
        // Arguments are bound before the transaction opens, and the statement is released in
        // finally after endTransaction, so it goes back to the shared slot even when the delete
        // throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfClearTopicsOrd.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, subforum);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sortBy);
        _argIndex = 3;
        _stmt.bindLong(_argIndex, sortOrd);
        __db.beginTransaction();
        try {
            // The number of deleted rows is not passed back to the caller.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfClearTopicsOrd.release(_stmt);
        }
    }

    @Override
    protected PagingSource<Integer, DisplayTopic> getTopicsLiveSeed(final int subforum, final int sortBy,
            final int sortOrd) {
        // The href equality acts as an inner join, so topics with no page_cache row are left out.
        // Seedcnt is read back as text, so it is cast for sorting: as text "9" sorts above "10",
        // while as integers 10 comes first.
        final String _sql = "SELECT topic_cache.href, page_cache.title, page_cache.seedcnt, page_cache.leechcnt, page_cache.size, page_cache.image, page_cache.added FROM topic_cache, page_cache WHERE topic_cache.subforum=? AND topic_cache.href=page_cache.href AND topic_cache.sortby=? AND topic_cache.sortord=? ORDER BY cast(page_cache.seedcnt as INTEGER) DESC";
        // Three arguments, bound by position as subforum, sortby, sortord to match the three
        // placeholders in the WHERE clause.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, subforum);
        _argIndex = 2;
        _statement.bindLong(_argIndex, sortBy);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortOrd);
        // The paging source runs the query with LIMIT and OFFSET for each page and is invalidated
        // when either named table changes, so the list reloads after writes to topic_cache or
        // page_cache.
        return new LimitOffsetPagingSource<DisplayTopic>(_statement, __db, "topic_cache", "page_cache") {
            @Override
            protected List<DisplayTopic> convertRows(Cursor cursor) {
                // Fixed indices follow the SELECT list order; reordering the selected columns
                // requires changing these too.
                final int _cursorIndexOfHref = 0;
                final int _cursorIndexOfTitle = 1;
                final int _cursorIndexOfSeedcnt = 2;
                final int _cursorIndexOfLeechcnt = 3;
                final int _cursorIndexOfSize = 4;
                final int _cursorIndexOfImage = 5;
                final int _cursorIndexOfAdded = 6;
                final List<DisplayTopic> _result = new ArrayList<DisplayTopic>(cursor.getCount());
                while(cursor.moveToNext()) {
                    final DisplayTopic _item;
                    final int _tmpHref;
                    _tmpHref = cursor.getInt(_cursorIndexOfHref);
                    final String _tmpTitle;
                    // Text columns keep SQL NULL as Java null, so DisplayTopic may receive null
                    // title, counts, size or image.
                    if (cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpSeedcnt;
                    if (cursor.isNull(_cursorIndexOfSeedcnt)) {
                        _tmpSeedcnt = null;
                    } else {
                        _tmpSeedcnt = cursor.getString(_cursorIndexOfSeedcnt);
                    }
                    final String _tmpLeechcnt;
                    if (cursor.isNull(_cursorIndexOfLeechcnt)) {
                        _tmpLeechcnt = null;
                    } else {
                        _tmpLeechcnt = cursor.getString(_cursorIndexOfLeechcnt);
                    }
                    final String _tmpSize;
                    if (cursor.isNull(_cursorIndexOfSize)) {
                        _tmpSize = null;
                    } else {
                        _tmpSize = cursor.getString(_cursorIndexOfSize);
                    }
                    final String _tmpImage;
                    if (cursor.isNull(_cursorIndexOfImage)) {
                        _tmpImage = null;
                    } else {
                        _tmpImage = cursor.getString(_cursorIndexOfImage);
                    }
                    final long _tmpAdded;
                    // Added is read as a long with no null check, unlike the text fields.
                    _tmpAdded = cursor.getLong(_cursorIndexOfAdded);
                    // Argument order is href, title, seedcnt, leechcnt, size, image, added and
                    // must match DisplayTopic's constructor.
                    _item = new DisplayTopic(_tmpHref,_tmpTitle,_tmpSeedcnt,_tmpLeechcnt,_tmpSize,_tmpImage,_tmpAdded);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

    @Override
    protected PagingSource<Integer, DisplayTopic> getTopicsLiveDate(final int subforum, final int sortBy,
            final int sortOrd) {
        // Same join and filters as getTopicsLiveSeed; only the order differs, putting the largest
        // added value first, with no cast because added is read as a long.
        final String _sql = "SELECT topic_cache.href, page_cache.title, page_cache.seedcnt, page_cache.leechcnt, page_cache.size, page_cache.image, page_cache.added FROM topic_cache, page_cache WHERE topic_cache.subforum=? AND topic_cache.href=page_cache.href AND topic_cache.sortby=? AND topic_cache.sortord=? ORDER BY page_cache.added DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, subforum);
        _argIndex = 2;
        _statement.bindLong(_argIndex, sortBy);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortOrd);
        // Also watches both tables, so new cache rows reorder the visible list.
        return new LimitOffsetPagingSource<DisplayTopic>(_statement, __db, "topic_cache", "page_cache") {
            @Override
            protected List<DisplayTopic> convertRows(Cursor cursor) {
                // Row mapping is identical to the seed-ordered source; both depend on the SELECT
                // list order.
                final int _cursorIndexOfHref = 0;
                final int _cursorIndexOfTitle = 1;
                final int _cursorIndexOfSeedcnt = 2;
                final int _cursorIndexOfLeechcnt = 3;
                final int _cursorIndexOfSize = 4;
                final int _cursorIndexOfImage = 5;
                final int _cursorIndexOfAdded = 6;
                final List<DisplayTopic> _result = new ArrayList<DisplayTopic>(cursor.getCount());
                while(cursor.moveToNext()) {
                    final DisplayTopic _item;
                    final int _tmpHref;
                    _tmpHref = cursor.getInt(_cursorIndexOfHref);
                    final String _tmpTitle;
                    if (cursor.isNull(_cursorIndexOfTitle)) {
                        _tmpTitle = null;
                    } else {
                        _tmpTitle = cursor.getString(_cursorIndexOfTitle);
                    }
                    final String _tmpSeedcnt;
                    if (cursor.isNull(_cursorIndexOfSeedcnt)) {
                        _tmpSeedcnt = null;
                    } else {
                        _tmpSeedcnt = cursor.getString(_cursorIndexOfSeedcnt);
                    }
                    final String _tmpLeechcnt;
                    if (cursor.isNull(_cursorIndexOfLeechcnt)) {
                        _tmpLeechcnt = null;
                    } else {
                        _tmpLeechcnt = cursor.getString(_cursorIndexOfLeechcnt);
                    }
                    final String _tmpSize;
                    if (cursor.isNull(_cursorIndexOfSize)) {
                        _tmpSize = null;
                    } else {
                        _tmpSize = cursor.getString(_cursorIndexOfSize);
                    }
                    final String _tmpImage;
                    if (cursor.isNull(_cursorIndexOfImage)) {
                        _tmpImage = null;
                    } else {
                        _tmpImage = cursor.getString(_cursorIndexOfImage);
                    }
                    final long _tmpAdded;
                    _tmpAdded = cursor.getLong(_cursorIndexOfAdded);
                    _item = new DisplayTopic(_tmpHref,_tmpTitle,_tmpSeedcnt,_tmpLeechcnt,_tmpSize,_tmpImage,_tmpAdded);
                    _result.add(_item);
                }
                return _result;
            }
        };
    }

    @Override
    protected Flowable<List<DisplayTopic>> getTopicsByHrefsLive(final List<Integer> hrefs) {
        // The IN list is built per call because its length depends on how many hrefs are passed.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM page_cache WHERE href IN(");
        final int _inputSize = hrefs.size();
        // For three hrefs the SQL becomes SELECT * FROM page_cache WHERE href IN(?,?,?) ORDER BY
        // added DESC, and the loop below binds them to indexes 1, 2 and 3.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY added DESC");
        final String _sql = _stringBuilder.toString();
        // The argument count equals the list size because the IN list holds the query's only
        // parameters.
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : hrefs) {
            // A null entry is bound as SQL NULL, which never equals any href, so it adds no row.
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // The Flowable runs the callable when subscribed and again each time page_cache changes;
        // topic_cache is not watched because this query reads only page_cache.
        return RxRoom.createFlowable(__db, false, new String[]{"page_cache"}, new Callable<List<DisplayTopic>>() {
            @Override
            public List<DisplayTopic> call() throws Exception {
                // The same bound statement is run again on every emission, so it cannot be
                // released after one call.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // SELECT * has no fixed column order in this code, so indices are looked up by
                    // name; a missing column throws instead of reading the wrong field.
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfSeedcnt = CursorUtil.getColumnIndexOrThrow(_cursor, "seedcnt");
                    final int _cursorIndexOfLeechcnt = CursorUtil.getColumnIndexOrThrow(_cursor, "leechcnt");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    final List<DisplayTopic> _result = new ArrayList<DisplayTopic>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DisplayTopic _item;
                        final int _tmpHref;
                        _tmpHref = _cursor.getInt(_cursorIndexOfHref);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpSeedcnt;
                        if (_cursor.isNull(_cursorIndexOfSeedcnt)) {
                            _tmpSeedcnt = null;
                        } else {
                            _tmpSeedcnt = _cursor.getString(_cursorIndexOfSeedcnt);
                        }
                        final String _tmpLeechcnt;
                        if (_cursor.isNull(_cursorIndexOfLeechcnt)) {
                            _tmpLeechcnt = null;
                        } else {
                            _tmpLeechcnt = _cursor.getString(_cursorIndexOfLeechcnt);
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
                        final long _tmpAdded;
                        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
                        _item = new DisplayTopic(_tmpHref,_tmpTitle,_tmpSeedcnt,_tmpLeechcnt,_tmpSize,_tmpImage,_tmpAdded);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even when mapping throws; the statement
                    // stays alive for later emissions.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement goes back to Room's pool only when this callable is garbage
                // collected, after the Flowable no longer holds it.
                _statement.release();
            }
        });
    }

    @Override
    protected Flowable<List<DisplayTopic>> getTopicsByHrefsSeedLive(final List<Integer> hrefs) {
        // Builds the same IN list as getTopicsByHrefsLive; only the ORDER BY differs.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM page_cache WHERE href IN(");
        final int _inputSize = hrefs.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        // As in the paged seed query, seedcnt is cast so that counts stored as text sort as numbers.
        _stringBuilder.append(") ORDER BY cast(seedcnt as INTEGER) DESC");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        for (Integer _item : hrefs) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            } else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        // Again only page_cache is observed, so changes to topic_cache alone do not trigger a new
        // list.
        return RxRoom.createFlowable(__db, false, new String[]{"page_cache"}, new Callable<List<DisplayTopic>>() {
            @Override
            public List<DisplayTopic> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Columns are found by name for the same reason as in getTopicsByHrefsLive.
                    final int _cursorIndexOfHref = CursorUtil.getColumnIndexOrThrow(_cursor, "href");
                    final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfSeedcnt = CursorUtil.getColumnIndexOrThrow(_cursor, "seedcnt");
                    final int _cursorIndexOfLeechcnt = CursorUtil.getColumnIndexOrThrow(_cursor, "leechcnt");
                    final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
                    final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "image");
                    final int _cursorIndexOfAdded = CursorUtil.getColumnIndexOrThrow(_cursor, "added");
                    final List<DisplayTopic> _result = new ArrayList<DisplayTopic>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final DisplayTopic _item;
                        final int _tmpHref;
                        _tmpHref = _cursor.getInt(_cursorIndexOfHref);
                        final String _tmpTitle;
                        if (_cursor.isNull(_cursorIndexOfTitle)) {
                            _tmpTitle = null;
                        } else {
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                        }
                        final String _tmpSeedcnt;
                        if (_cursor.isNull(_cursorIndexOfSeedcnt)) {
                            _tmpSeedcnt = null;
                        } else {
                            _tmpSeedcnt = _cursor.getString(_cursorIndexOfSeedcnt);
                        }
                        final String _tmpLeechcnt;
                        if (_cursor.isNull(_cursorIndexOfLeechcnt)) {
                            _tmpLeechcnt = null;
                        } else {
                            _tmpLeechcnt = _cursor.getString(_cursorIndexOfLeechcnt);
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
                        final long _tmpAdded;
                        _tmpAdded = _cursor.getLong(_cursorIndexOfAdded);
                        _item = new DisplayTopic(_tmpHref,_tmpTitle,_tmpSeedcnt,_tmpLeechcnt,_tmpSize,_tmpImage,_tmpAdded);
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
    protected int getTopicsByPageCnt(final int subforum, final int start, final int sortBy) {
        // Counts the rows at one start offset; sortord is not filtered, so rows for every sortord
        // with the same subforum and sortby are counted together.
        final String _sql = "SELECT COUNT(*) FROM topic_cache WHERE subforum = ? AND start=? AND sortby=?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, subforum);
        _argIndex = 2;
        _statement.bindLong(_argIndex, start);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortBy);
        // Checked after binding but before the query runs.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row even when nothing matches, giving 0; the else branch runs
            // only if no row comes back at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // Release comes after close and returns the pooled query object for reuse; it must not
            // be touched again after this.
            _statement.release();
        }
    }

    @Override
    protected long getModifedBySubForum(final int subforum, final int start, final int sortBy) {
        // LIMIT 1 with no ORDER BY returns the modified value of whichever matching row SQLite
        // reads first, so the result is meaningful only when those rows share one value.
        final String _sql = "SELECT modified FROM topic_cache WHERE subforum = ? AND start=? AND sortby=? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, subforum);
        _argIndex = 2;
        _statement.bindLong(_argIndex, start);
        _argIndex = 3;
        _statement.bindLong(_argIndex, sortBy);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                // Zero means no matching row and cannot be told apart from a stored modified value
                // of 0.
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public static List<Class<?>> getRequiredConverters() {
        // Empty because every column is bound with bindLong or read with getInt, getLong or
        // getString, so no type converter is needed.
        return Collections.emptyList();
    }
}
