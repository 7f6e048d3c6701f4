/*
 * Concrete Room database for setlists. createOpenHelper hands Room a delegate that creates, drops
 * and validates the two tables. setlistDao lazily builds one DAO instance that all callers share.
 * The invalidation tracker watches the same two tables, so observers of either table are told
 * about writes. clearAllTables empties both tables in one transaction, then checkpoints the log
 * and vacuums. No type converters, auto-migrations, foreign keys or indices are declared.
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

import ca.mivitor.sheetmusicreader.database.dao.SetlistDao;
import ca.mivitor.sheetmusicreader.database.dao.SetlistDao_Impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SetlistDatabase_Impl extends SetlistDatabase {
  /**
   * Volatile so that the double-checked locking in setlistDao shows other threads a fully built
   * DAO, not a half-constructed one.
   */
  private volatile SetlistDao _setlistDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // orderBy is NOT NULL with no default, so every insert must supply it. AUTOINCREMENT keeps
        // SQLite from reusing a deleted setlistID.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Setlist` (`setlistID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `setlistName` TEXT, `orderBy` INTEGER NOT NULL)");
        // setlistID links an item to its Setlist only by value. No foreign key is declared, so the
        // database does not remove items when their Setlist is deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `SetlistItem` (`setlistItemID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `setlistID` INTEGER NOT NULL, `fileUri` TEXT, `displayName` TEXT, `orderBy` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed id keeps the master table at a single row, which holds the
        // schema identity that RoomOpenHelper checks on open against the first string passed to
        // its constructor below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '51e6ceaa5a32dd5854ee4d3f83a6d530')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Setlist`");
        _db.execSQL("DROP TABLE IF EXISTS `SetlistItem`");
        // Dropping tables destroys user data, so each registered callback is told through
        // onDestructiveMigration.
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
        // mDatabase is set first so that the invalidation tracker and the open callbacks that
        // follow see the open database.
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
        // Room's FTS sync triggers are dropped before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the table shape expected from the Setlist entity and compares it with what
        // TableInfo.read finds on disk. In each Column, the 1 gives the primary-key position and 0
        // means the column is not part of the key. Any difference in a column's type, nullability
        // or key position fails validation with an Expected/Found message.
        final HashMap<String, TableInfo.Column> _columnsSetlist = new HashMap<String, TableInfo.Column>(3);
        _columnsSetlist.put("setlistID", new TableInfo.Column("setlistID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlist.put("setlistName", new TableInfo.Column("setlistName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlist.put("orderBy", new TableInfo.Column("orderBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetlist = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetlist = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetlist = new TableInfo("Setlist", _columnsSetlist, _foreignKeysSetlist, _indicesSetlist);
        final TableInfo _existingSetlist = TableInfo.read(_db, "Setlist");
        if (!_infoSetlist.equals(_existingSetlist)) {
          return new RoomOpenHelper.ValidationResult(false, "Setlist(ca.mivitor.sheetmusicreader.database.entity.Setlist).\n"
                  + " Expected:\n" + _infoSetlist + "\n"
                  + " Found:\n" + _existingSetlist);
        }
        // Same check for SetlistItem. It only runs if Setlist passed, so a mismatch in Setlist
        // hides any SetlistItem differences.
        final HashMap<String, TableInfo.Column> _columnsSetlistItem = new HashMap<String, TableInfo.Column>(5);
        _columnsSetlistItem.put("setlistItemID", new TableInfo.Column("setlistItemID", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlistItem.put("setlistID", new TableInfo.Column("setlistID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlistItem.put("fileUri", new TableInfo.Column("fileUri", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlistItem.put("displayName", new TableInfo.Column("displayName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSetlistItem.put("orderBy", new TableInfo.Column("orderBy", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSetlistItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSetlistItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSetlistItem = new TableInfo("SetlistItem", _columnsSetlistItem, _foreignKeysSetlistItem, _indicesSetlistItem);
        final TableInfo _existingSetlistItem = TableInfo.read(_db, "SetlistItem");
        if (!_infoSetlistItem.equals(_existingSetlistItem)) {
          return new RoomOpenHelper.ValidationResult(false, "SetlistItem(ca.mivitor.sheetmusicreader.database.entity.SetlistItem).\n"
                  + " Expected:\n" + _infoSetlistItem + "\n"
                  + " Found:\n" + _existingSetlistItem);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "51e6ceaa5a32dd5854ee4d3f83a6d530", "6bf515a9889e0a7843339e9d094e0b35");
    // The file name comes from the builder configuration, and the callback above drives create,
    // migrate, validate and open on that file.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // No shadow tables or views are mapped, so only writes to these two named tables invalidate
    // observers.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Setlist","SetlistItem");
  }

  @Override
  public void clearAllTables() {
    // Refuses the main thread because the deletes, the checkpoint and the VACUUM can all block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Setlist`");
      _db.execSQL("DELETE FROM `SetlistItem`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // These steps sit in finally, so they run even if a delete threw. The WAL checkpoint pushes
      // the deletions into the main file. VACUUM is not allowed inside a transaction, so it is
      // skipped while a caller's outer transaction is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // The DAO needs no converters, but it is still listed with its empty list.
    _typeConvertersMap.put(SetlistDao.class, SetlistDao_Impl.getRequiredConverters());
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
    // No auto-migrations exist for this schema, so an empty list is returned.
    return new ArrayList<Migration>();
  }

  @Override
  public SetlistDao setlistDao() {
    // Fast path without locking. The second null check inside the lock stops two threads that both
    // saw null from each building a DAO.
    if (_setlistDao != null) {
      return _setlistDao;
    } else {
      synchronized(this) {
        if(_setlistDao == null) {
          _setlistDao = new SetlistDao_Impl(this);
        }
        return _setlistDao;
      }
    }
  }
}
