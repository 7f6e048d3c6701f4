/*
 * Supplies the Room machinery behind MarkingDatabase: createOpenHelper wraps a RoomOpenHelper
 * whose delegate creates, drops, validates and opens the single ScoreMarking table at schema
 * version 1. The identity hash written into room_master_table is checked by RoomOpenHelper against
 * the hash passed to it. When the database is opened, onOpen stores the handle and starts the
 * invalidation tracker before any registered callbacks run. The DAO is created lazily, once per
 * database instance, and is shared by all callers.
 */
package ca.mivitor.sheetmusicreader.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import ca.mivitor.sheetmusicreader.database.dao.ScoreMarkingDao;
import ca.mivitor.sheetmusicreader.database.dao.ScoreMarkingDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table SQL and the expected columns in onValidateSchema must stay in step with the
 * ScoreMarking entity fields and the columns that ScoreMarkingDao_Impl writes and reads.
 */
public final class MarkingDatabase_Impl extends MarkingDatabase {
  /**
   * The field is volatile so the double-checked creation in markingDao publishes a fully built DAO
   * to other threads.
   */
  private volatile ScoreMarkingDao _markingDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) must match the version in the @Database annotation. The two trailing strings are
    // the identity hash and the legacy hash that the open helper compares with the stored one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The NOT NULL columns are exactly those that onValidateSchema marks as not null;
        // markingID is the only key and autoincrements.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ScoreMarking` (`markingID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `markingType` TEXT, `onPage` INTEGER NOT NULL, `pointsList` TEXT, `color` INTEGER NOT NULL, `strokeWidth` REAL NOT NULL, `textContent` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the identity hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'a2d15e4c1a3b74e2e2e1331fed19b1b1')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The table is dropped before the callbacks hear of the destructive migration, so they see
        // the empty schema.
        _db.execSQL("DROP TABLE IF EXISTS `ScoreMarking`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised, because the tracker works on
        // this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // With no full-text tables here, this step finds no sync triggers to drop.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Capacity 7 matches the seven columns of the table.
        final HashMap<String, TableInfo.Column> _columnsScoreMarking = new HashMap<String, TableInfo.Column>(7);
        // The arguments are name, type affinity, not null, and primary key position (1 only for
        // markingID, 0 elsewhere), with no default value.
        _columnsScoreMarking.put("markingID", new TableInfo.Column("markingID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("markingType", new TableInfo.Column("markingType", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("onPage", new TableInfo.Column("onPage", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("pointsList", new TableInfo.Column("pointsList", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("strokeWidth", new TableInfo.Column("strokeWidth", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScoreMarking.put("textContent", new TableInfo.Column("textContent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Both sets are empty, so any foreign key or index found on the live table makes
        // validation fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScoreMarking = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScoreMarking = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScoreMarking = new TableInfo("ScoreMarking", _columnsScoreMarking, _foreignKeysScoreMarking, _indicesScoreMarking);
        // The live table's layout is read from the open database, and any difference in column
        // type, nullness or key fails the open with both layouts in the message.
        final TableInfo _existingScoreMarking = TableInfo.read(_db, "ScoreMarking");
        if (!_infoScoreMarking.equals(_existingScoreMarking)) {
          return new RoomOpenHelper.ValidationResult(false, "ScoreMarking(ca.mivitor.sheetmusicreader.database.entity.ScoreMarking).\n"
                  + " Expected:\n" + _infoScoreMarking + "\n"
                  + " Found:\n" + _existingScoreMarking);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "a2d15e4c1a3b74e2e2e1331fed19b1b1", "b036e5795a7887bcf83d0bd5528ab9d7");
    // The file name comes from the configuration, so each name given to the builder opens its own
    // database file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker watches ScoreMarking alone.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ScoreMarking");
  }

  @Override
  public void clearAllTables() {
    // This throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // All rows are deleted inside a transaction, so a failure leaves the table unchanged.
      _db.execSQL("DELETE FROM `ScoreMarking`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint and the VACUUM shrink the file after the delete; VACUUM is skipped
      // while an outer transaction is open, because SQLite refuses to run it inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The converters the DAO needs are looked up by DAO class when the database is built.
    _typeConvertersMap.put(ScoreMarkingDao.class, ScoreMarkingDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // No auto-migration specs or migrations exist, so only version 1 is supported.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    return new ArrayList<Migration>();
  }

  @Override
  public ScoreMarkingDao markingDao() {
    // The first check skips locking once the DAO exists; the second check, under the lock, stops
    // two threads from each building one.
    if (_markingDao != null) {
      return _markingDao;
    } else {
      synchronized(this) {
        if(_markingDao == null) {
          _markingDao = new ScoreMarkingDao_Impl(this);
        }
        return _markingDao;
      }
    }
  }
}
