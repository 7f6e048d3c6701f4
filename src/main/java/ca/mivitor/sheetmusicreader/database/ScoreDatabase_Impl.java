/*
 * Backs ScoreDatabase with Room's open helper: the delegate creates the Score table and
 * room_master_table, drops the Score table on destructive migration, and checks the live table
 * against the expected columns on each open. onOpen keeps the database handle and starts
 * invalidation tracking for Score before calling any registered callbacks. scoreDao creates one
 * ScoreDao_Impl per database and hands the same one to every caller. clearAllTables empties the
 * Score table off the main thread.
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

import ca.mivitor.sheetmusicreader.database.dao.ScoreDao;
import ca.mivitor.sheetmusicreader.database.dao.ScoreDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The table SQL and the expected columns in onValidateSchema must stay in step with the Score
 * entity fields and the columns that ScoreDao_Impl writes and reads.
 */
public final class ScoreDatabase_Impl extends ScoreDatabase {
  /**
   * It is volatile because scoreDao reads it without a lock on its fast path.
   */
  private volatile ScoreDao _scoreDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The version passed to Delegate must equal the @Database version, 1. The identity hash that
    // closes this call must equal the value inserted into room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Only scoreID is declared NOT NULL; databaseName and fileHash may hold null, as
        // onValidateSchema also expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Score` (`scoreID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `databaseName` TEXT, `fileHash` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the identity hash passed to RoomOpenHelper below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '078436be0985ed6244107cb7027069cc')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // The registered callbacks are told after the drop, once the table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `Score`");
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
        // The tracker set up on the next line needs the open database stored here first.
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
        // No full-text tables exist, so there are no sync triggers to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Three entries, one for each column of the Score table.
        final HashMap<String, TableInfo.Column> _columnsScore = new HashMap<String, TableInfo.Column>(3);
        // scoreID is not null and is primary key position 1; the other two columns are nullable
        // and outside the key.
        _columnsScore.put("scoreID", new TableInfo.Column("scoreID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("databaseName", new TableInfo.Column("databaseName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsScore.put("fileHash", new TableInfo.Column("fileHash", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices are expected, so adding one to the live table would fail
        // validation.
        final HashSet<TableInfo.ForeignKey> _foreignKeysScore = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesScore = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoScore = new TableInfo("Score", _columnsScore, _foreignKeysScore, _indicesScore);
        final TableInfo _existingScore = TableInfo.read(_db, "Score");
        // A mismatch returns a failed result carrying the expected and found layouts, and the open
        // is then refused.
        if (!_infoScore.equals(_existingScore)) {
          return new RoomOpenHelper.ValidationResult(false, "Score(ca.mivitor.sheetmusicreader.database.entity.Score).\n"
                  + " Expected:\n" + _infoScore + "\n"
                  + " Found:\n" + _existingScore);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "078436be0985ed6244107cb7027069cc", "5dd135d1bcfa7f63c3b7f25425c2a4a1");
    // The configured name selects the database file that this helper opens.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only Score is tracked, with no shadow tables or views behind it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Score");
  }

  @Override
  public void clearAllTables() {
    // Clearing is refused on the main thread unless main-thread queries were allowed.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Score`");
      super.setTransactionSuccessful();
    } finally {
      // The transaction is ended before the checkpoint and the VACUUM, because SQLite cannot
      // vacuum inside a transaction; the inTransaction check covers an outer transaction that is
      // still open.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The map ties ScoreDao to the converters it declares, for checking at build time.
    _typeConvertersMap.put(ScoreDao.class, ScoreDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // The empty list means no automatic migrations exist beyond version 1.
    return new ArrayList<Migration>();
  }

  @Override
  public ScoreDao scoreDao() {
    // The lock is taken only the first time; the inner check keeps a second thread from creating
    // another DAO.
    if (_scoreDao != null) {
      return _scoreDao;
    } else {
      synchronized(this) {
        if(_scoreDao == null) {
          _scoreDao = new ScoreDao_Impl(this);
        }
        return _scoreDao;
      }
    }
  }
}
