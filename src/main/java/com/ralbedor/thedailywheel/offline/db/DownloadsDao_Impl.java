/*
 * Implements DownloadsDao on top of a RoomDatabase by turning each call into SQL against the
 * DownloadRequest table. The constructor builds three statement adapters, for insert, delete and
 * update. They share the database handle and bind a DownloadRequest's getters to the statement
 * placeholders. Each write runs inside a database transaction, so a failure leaves the table
 * unchanged. The two read methods run a parameterized query and map each cursor row to a fresh
 * DownloadRequest through its setters.
 */
package com.ralbedor.thedailywheel.offline.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DownloadsDao_Impl implements DownloadsDao {
  /**
   * Shared by all methods; each adapter below holds the prepared SQL for one kind of write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfDownloadRequest;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfDownloadRequest;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfDownloadRequest;

  public DownloadsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds the eight columns in the same order as the column list of the INSERT statement; the
    // two ints are bound as longs and each null string as SQL NULL.
    this.__insertionAdapterOfDownloadRequest = new EntityInsertionAdapter<DownloadRequest>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE removes any existing row with the same media id and language before
        // inserting, so a repeated key replaces the old row instead of raising a conflict.
        return "INSERT OR REPLACE INTO `DownloadRequest`(`download_id`,`media_id`,`download_name`,`download_language`,`download_url`,`download_path`,`download_state`,`media_length`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadRequest value) {
        stmt.bindLong(1, value.getDownloadId());
        stmt.bindLong(2, value.getMediaId());
        if (value.getDownloadName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDownloadName());
        }
        if (value.getDownloadLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadLanguage());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDownloadUrl());
        }
        if (value.getDownloadPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadPath());
        }
        if (value.getDownloadState() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadState());
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaLength());
        }
      }
    };
    // Deletes by primary key alone: only media id and language are bound, so the other fields of
    // the passed object play no part in which row is removed.
    this.__deletionAdapterOfDownloadRequest = new EntityDeletionOrUpdateAdapter<DownloadRequest>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DownloadRequest` WHERE `media_id` = ? AND `download_language` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadRequest value) {
        stmt.bindLong(1, value.getMediaId());
        if (value.getDownloadLanguage() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getDownloadLanguage());
        }
      }
    };
    // Binds placeholders 1 to 8 to the new column values and 9 to 10 to the WHERE clause, all read
    // from the same object. Because the key in the WHERE clause comes from the object's current
    // fields, changing its media id or language before update targets the row stored under the new
    // key, not the row it was loaded from.
    this.__updateAdapterOfDownloadRequest = new EntityDeletionOrUpdateAdapter<DownloadRequest>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `DownloadRequest` SET `download_id` = ?,`media_id` = ?,`download_name` = ?,`download_language` = ?,`download_url` = ?,`download_path` = ?,`download_state` = ?,`media_length` = ? WHERE `media_id` = ? AND `download_language` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DownloadRequest value) {
        stmt.bindLong(1, value.getDownloadId());
        stmt.bindLong(2, value.getMediaId());
        if (value.getDownloadName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDownloadName());
        }
        if (value.getDownloadLanguage() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDownloadLanguage());
        }
        if (value.getDownloadUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDownloadUrl());
        }
        if (value.getDownloadPath() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDownloadPath());
        }
        if (value.getDownloadState() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDownloadState());
        }
        if (value.getMediaLength() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaLength());
        }
        // Placeholders 9 and 10 fill the WHERE clause and must follow its order: media_id first,
        // then download_language.
        stmt.bindLong(9, value.getMediaId());
        if (value.getDownloadLanguage() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getDownloadLanguage());
        }
      }
    };
  }

  @Override
  public List<Long> insertAll(final DownloadRequest... requests) {
    // The transaction makes the batch all-or-nothing: if any insert throws,
    // setTransactionSuccessful is skipped and endTransaction rolls back the earlier inserts of the
    // same call.
    __db.beginTransaction();
    try {
      // The row ids come back in the same order as the requests were passed.
      List<Long> _result = __insertionAdapterOfDownloadRequest.insertAndReturnIdsList(requests);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Runs on both return and exception, so the transaction is closed either way.
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final DownloadRequest request) {
    __db.beginTransaction();
    try {
      int _total = 0;
      // handle returns the number of rows removed. Since the WHERE clause is the full primary key,
      // the count is 0 when no row matches and 1 otherwise.
      _total +=__deletionAdapterOfDownloadRequest.handle(request);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DownloadRequest request) {
    __db.beginTransaction();
    try {
      // The row count from handle is discarded, so a request with no matching row updates nothing
      // and the caller gets no signal of it.
      __updateAdapterOfDownloadRequest.handle(request);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DownloadRequest> fetchAllCompleted(String lang) {
    final String _sql = "SELECT * FROM downloadrequest WHERE download_language = ? AND download_state = 'COMPLETED'";
    // acquire takes a pooled statement sized for one argument; the finally block releases it back
    // to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null lang is bound as NULL, and download_language = NULL is never true in SQL, so the
    // result is then an empty list.
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column positions are looked up once by name before the loop; getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a column.
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfDownloadName = _cursor.getColumnIndexOrThrow("download_name");
      final int _cursorIndexOfDownloadLanguage = _cursor.getColumnIndexOrThrow("download_language");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("download_path");
      final int _cursorIndexOfDownloadState = _cursor.getColumnIndexOrThrow("download_state");
      final int _cursorIndexOfMediaLength = _cursor.getColumnIndexOrThrow("media_length");
      // Presized to the cursor's row count, so the list does not grow while it is filled.
      final List<DownloadRequest> _result = new ArrayList<DownloadRequest>(_cursor.getCount());
      // Each row gets a new object; getString returns null for NULL text columns, and the two
      // integer columns are read with getInt.
      while(_cursor.moveToNext()) {
        final DownloadRequest _item;
        _item = new DownloadRequest();
        final int _tmpDownloadId;
        _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpMediaId;
        _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
        _item.setMediaId(_tmpMediaId);
        final String _tmpDownloadName;
        _tmpDownloadName = _cursor.getString(_cursorIndexOfDownloadName);
        _item.setDownloadName(_tmpDownloadName);
        final String _tmpDownloadLanguage;
        _tmpDownloadLanguage = _cursor.getString(_cursorIndexOfDownloadLanguage);
        _item.setDownloadLanguage(_tmpDownloadLanguage);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpDownloadPath;
        _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        _item.setDownloadPath(_tmpDownloadPath);
        final String _tmpDownloadState;
        _tmpDownloadState = _cursor.getString(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final String _tmpMediaLength;
        _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
        _item.setMediaLength(_tmpMediaLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor before releasing the statement, on both normal return and exception.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DownloadRequest> fetchAll(String lang) {
    // Uses the same mapping as fetchAllCompleted, but the WHERE clause also admits rows whose
    // state is IN_PROGRESS; rows with any other state, or with a NULL state, are left out.
    final String _sql = "SELECT * FROM downloadrequest WHERE download_language = ? AND (download_state = 'COMPLETED' OR download_state = 'IN_PROGRESS')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (lang == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lang);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfDownloadId = _cursor.getColumnIndexOrThrow("download_id");
      final int _cursorIndexOfMediaId = _cursor.getColumnIndexOrThrow("media_id");
      final int _cursorIndexOfDownloadName = _cursor.getColumnIndexOrThrow("download_name");
      final int _cursorIndexOfDownloadLanguage = _cursor.getColumnIndexOrThrow("download_language");
      final int _cursorIndexOfDownloadUrl = _cursor.getColumnIndexOrThrow("download_url");
      final int _cursorIndexOfDownloadPath = _cursor.getColumnIndexOrThrow("download_path");
      final int _cursorIndexOfDownloadState = _cursor.getColumnIndexOrThrow("download_state");
      final int _cursorIndexOfMediaLength = _cursor.getColumnIndexOrThrow("media_length");
      final List<DownloadRequest> _result = new ArrayList<DownloadRequest>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DownloadRequest _item;
        _item = new DownloadRequest();
        final int _tmpDownloadId;
        _tmpDownloadId = _cursor.getInt(_cursorIndexOfDownloadId);
        _item.setDownloadId(_tmpDownloadId);
        final int _tmpMediaId;
        _tmpMediaId = _cursor.getInt(_cursorIndexOfMediaId);
        _item.setMediaId(_tmpMediaId);
        final String _tmpDownloadName;
        _tmpDownloadName = _cursor.getString(_cursorIndexOfDownloadName);
        _item.setDownloadName(_tmpDownloadName);
        final String _tmpDownloadLanguage;
        _tmpDownloadLanguage = _cursor.getString(_cursorIndexOfDownloadLanguage);
        _item.setDownloadLanguage(_tmpDownloadLanguage);
        final String _tmpDownloadUrl;
        _tmpDownloadUrl = _cursor.getString(_cursorIndexOfDownloadUrl);
        _item.setDownloadUrl(_tmpDownloadUrl);
        final String _tmpDownloadPath;
        _tmpDownloadPath = _cursor.getString(_cursorIndexOfDownloadPath);
        _item.setDownloadPath(_tmpDownloadPath);
        final String _tmpDownloadState;
        _tmpDownloadState = _cursor.getString(_cursorIndexOfDownloadState);
        _item.setDownloadState(_tmpDownloadState);
        final String _tmpMediaLength;
        _tmpMediaLength = _cursor.getString(_cursorIndexOfMediaLength);
        _item.setMediaLength(_tmpMediaLength);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
