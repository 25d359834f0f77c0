/*
 * Backs MandalaDatabase by creating the SQLite schema, checking it after migration and supplying
 * the DAO. createOpenHelper wraps a RoomOpenHelper delegate in the SupportSQLiteOpenHelper from
 * the configuration. That helper calls the delegate to create the tables on first open and to
 * notify the registered callbacks on create and on open. The invalidation tracker watches the
 * single table, and downloadsDao lazily creates one shared DownloadsDao_Impl.
 */
package com.ralbedor.thedailywheel.offline.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

public final class MandalaDatabase_Impl extends MandalaDatabase {
  /**
   * Declared volatile so that a DAO assigned under the lock in downloadsDao is seen fully built by
   * threads that read the field without the lock.
   */
  private volatile DownloadsDao _downloadsDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // This schema must match both the entity annotations and the TableInfo built in
        // validateMigration, or validation fails.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DownloadRequest` (`download_id` INTEGER NOT NULL, `media_id` INTEGER NOT NULL, `download_name` TEXT, `download_language` TEXT NOT NULL, `download_url` TEXT, `download_path` TEXT, `download_state` TEXT, `media_length` TEXT, PRIMARY KEY(`media_id`, `download_language`))");
        _db.execSQL("CREATE UNIQUE INDEX `index_DownloadRequest_media_id_download_language` ON `DownloadRequest` (`media_id`, `download_language`)");
        // room_master_table stores an identity hash, which must equal the first hash string passed
        // to RoomOpenHelper below.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"48534c9093b46571bc709f88108acaee\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity table is dropped; room_master_table stays in place.
        _db.execSQL("DROP TABLE IF EXISTS `DownloadRequest`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the invalidation tracker is set up before the registered
        // callbacks run, so both are ready when the callbacks see the database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The last argument of each column is its position in the primary key, with 0 for columns
        // outside it. media_id is 1 and download_language is 2, matching PRIMARY KEY(media_id,
        // download_language).
        final HashMap<String, TableInfo.Column> _columnsDownloadRequest = new HashMap<String, TableInfo.Column>(8);
        _columnsDownloadRequest.put("download_id", new TableInfo.Column("download_id", "INTEGER", true, 0));
        _columnsDownloadRequest.put("media_id", new TableInfo.Column("media_id", "INTEGER", true, 1));
        _columnsDownloadRequest.put("download_name", new TableInfo.Column("download_name", "TEXT", false, 0));
        _columnsDownloadRequest.put("download_language", new TableInfo.Column("download_language", "TEXT", true, 2));
        _columnsDownloadRequest.put("download_url", new TableInfo.Column("download_url", "TEXT", false, 0));
        _columnsDownloadRequest.put("download_path", new TableInfo.Column("download_path", "TEXT", false, 0));
        _columnsDownloadRequest.put("download_state", new TableInfo.Column("download_state", "TEXT", false, 0));
        _columnsDownloadRequest.put("media_length", new TableInfo.Column("media_length", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDownloadRequest = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDownloadRequest = new HashSet<TableInfo.Index>(1);
        _indicesDownloadRequest.add(new TableInfo.Index("index_DownloadRequest_media_id_download_language", true, Arrays.asList("media_id","download_language")));
        final TableInfo _infoDownloadRequest = new TableInfo("DownloadRequest", _columnsDownloadRequest, _foreignKeysDownloadRequest, _indicesDownloadRequest);
        final TableInfo _existingDownloadRequest = TableInfo.read(_db, "DownloadRequest");
        // Any difference in columns, types, nullability, key order or the unique index fails the
        // check; the exception message shows both the expected layout and the one found.
        if (! _infoDownloadRequest.equals(_existingDownloadRequest)) {
          throw new IllegalStateException("Migration didn't properly handle DownloadRequest(com.ralbedor.thedailywheel.offline.db.DownloadRequest).\n"
                  + " Expected:\n" + _infoDownloadRequest + "\n"
                  + " Found:\n" + _existingDownloadRequest);
        }
      }
    }, "48534c9093b46571bc709f88108acaee", "4c8f78b930364b74aeba4a25bdf33397");
    // The helper takes the database name and the open-helper factory from the Room configuration;
    // the callback built above drives creation, opening and validation.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers of DownloadRequest are notified when writes through this database change that
    // table.
    return new InvalidationTracker(this, "DownloadRequest");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The rows are deleted inside a transaction, so a failure leaves them in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `DownloadRequest`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes pending changes back to the
      // main database file. VACUUM, which SQLite refuses inside a transaction, runs only when none
      // is open; an outer transaction that is still active therefore skips it.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DownloadsDao downloadsDao() {
    // Double-checked locking: the unsynchronized read serves the usual case, and the second check
    // under the lock stops two threads from each creating a DAO.
    if (_downloadsDao != null) {
      return _downloadsDao;
    } else {
      synchronized(this) {
        if(_downloadsDao == null) {
          _downloadsDao = new DownloadsDao_Impl(this);
        }
        return _downloadsDao;
      }
    }
  }
}
