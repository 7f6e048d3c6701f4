/*
 * Room-backed storage for setlists and the items inside them, handling insert, update and delete
 * of both entities plus ordered reads and "next order value" lookups. The constructor builds one
 * insertion, deletion and update adapter per entity, each holding its SQL and its
 * field-to-parameter binding, and keeps them in fields bound to the shared RoomDatabase. Each
 * write method wraps exactly one adapter call in its own transaction. Each read acquires a pooled
 * RoomSQLiteQuery, runs it through DBUtil.query, maps cursor columns by name into fresh entity
 * objects, then closes the cursor and releases the statement in a finally block.
 */
package ca.mivitor.sheetmusicreader.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SetlistDao_Impl implements SetlistDao {
  // Database that every adapter, transaction and query in this class runs against.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Setlist> __insertionAdapterOfSetlist;

  private final EntityInsertionAdapter<SetlistItem> __insertionAdapterOfSetlistItem;

  // Deletion and update adapters share one adapter type; only their SQL and bindings differ.
  private final EntityDeletionOrUpdateAdapter<Setlist> __deletionAdapterOfSetlist;

  private final EntityDeletionOrUpdateAdapter<SetlistItem> __deletionAdapterOfSetlistItem;

  private final EntityDeletionOrUpdateAdapter<Setlist> __updateAdapterOfSetlist;

  private final EntityDeletionOrUpdateAdapter<SetlistItem> __updateAdapterOfSetlistItem;

  public SetlistDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSetlist = new EntityInsertionAdapter<Setlist>(__db) {
      @Override
      protected String createQuery() {
        // nullif turns an ID of 0 into NULL, so a Setlist whose ID is 0 leaves the key to the
        // database, while any other ID is inserted as given; OR ABORT makes a constraint clash,
        // such as a duplicate ID, abort the statement with an exception.
        return "INSERT OR ABORT INTO `Setlist` (`setlistID`,`setlistName`,`orderBy`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Setlist value) {
        // Binding indexes are 1-based and must follow the column order in the INSERT text above.
        stmt.bindLong(1, value.setlistID);
        // A null name is bound as SQL NULL rather than passed to bindString.
        if (value.setlistName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.setlistName);
        }
        stmt.bindLong(3, value.orderBy);
      }
    };
    this.__insertionAdapterOfSetlistItem = new EntityInsertionAdapter<SetlistItem>(__db) {
      @Override
      protected String createQuery() {
        // Same nullif rule as for setlists: an item ID of 0 lets the database pick the key.
        return "INSERT OR ABORT INTO `SetlistItem` (`setlistItemID`,`setlistID`,`fileUri`,`displayName`,`orderBy`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SetlistItem value) {
        stmt.bindLong(1, value.setlistItemID);
        // The parent setlist ID is bound as given, with no zero-to-NULL mapping, so it links the
        // item to that setlist.
        stmt.bindLong(2, value.setlistID);
        if (value.fileUri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileUri);
        }
        if (value.displayName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.displayName);
        }
        stmt.bindLong(5, value.orderBy);
      }
    };
    this.__deletionAdapterOfSetlist = new EntityDeletionOrUpdateAdapter<Setlist>(__db) {
      @Override
      protected String createQuery() {
        // Only the primary key is bound, so the other fields of the passed Setlist play no part in
        // the delete.
        return "DELETE FROM `Setlist` WHERE `setlistID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Setlist value) {
        stmt.bindLong(1, value.setlistID);
      }
    };
    this.__deletionAdapterOfSetlistItem = new EntityDeletionOrUpdateAdapter<SetlistItem>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `SetlistItem` WHERE `setlistItemID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SetlistItem value) {
        stmt.bindLong(1, value.setlistItemID);
      }
    };
    this.__updateAdapterOfSetlist = new EntityDeletionOrUpdateAdapter<Setlist>(__db) {
      @Override
      protected String createQuery() {
        // The ID is set to itself and also used in WHERE, so a row is matched and rewritten by its
        // current ID; if no row has that ID nothing changes.
        return "UPDATE OR ABORT `Setlist` SET `setlistID` = ?,`setlistName` = ?,`orderBy` = ? WHERE `setlistID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Setlist value) {
        stmt.bindLong(1, value.setlistID);
        if (value.setlistName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.setlistName);
        }
        stmt.bindLong(3, value.orderBy);
        // Parameter 4 repeats the ID for the WHERE clause.
        stmt.bindLong(4, value.setlistID);
      }
    };
    this.__updateAdapterOfSetlistItem = new EntityDeletionOrUpdateAdapter<SetlistItem>(__db) {
      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `SetlistItem` SET `setlistItemID` = ?,`setlistID` = ?,`fileUri` = ?,`displayName` = ?,`orderBy` = ? WHERE `setlistItemID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, SetlistItem value) {
        stmt.bindLong(1, value.setlistItemID);
        stmt.bindLong(2, value.setlistID);
        if (value.fileUri == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.fileUri);
        }
        if (value.displayName == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.displayName);
        }
        stmt.bindLong(5, value.orderBy);
        // Parameter 6 repeats the item ID for the WHERE clause.
        stmt.bindLong(6, value.setlistItemID);
      }
    };
  }

  @Override
  public void insert(Setlist item) {
    // Room check that stops this blocking call from running inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetlist.insert(item);
      // Marked successful only after the insert returns; if it throws, this is skipped and
      // endTransaction rolls the work back.
      __db.setTransactionSuccessful();
    } finally {
      // In finally so the transaction is ended on every path, including exceptions.
      __db.endTransaction();
    }
  }

  @Override
  public void insert(SetlistItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSetlistItem.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(Setlist item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE for the item's ID; a missing row just deletes nothing, and the
      // affected-row count returned by handle is dropped.
      __deletionAdapterOfSetlist.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(SetlistItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfSetlistItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(Setlist item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE keyed by the item's ID; the affected-row count is not returned to the
      // caller.
      __updateAdapterOfSetlist.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(SetlistItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfSetlistItem.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Setlist> getAll() {
    final String _sql = "SELECT * FROM Setlist ORDER BY orderBy";
    // Pooled statement with zero bind arguments; it must be released after use, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The null argument means the query runs without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name because the query uses SELECT *; a missing column throws instead
      // of reading the wrong one.
      final int _cursorIndexOfSetlistID = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistID");
      final int _cursorIndexOfSetlistName = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistName");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      // Sized to the row count; an empty table yields an empty list, not null.
      final List<Setlist> _result = new ArrayList<Setlist>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Setlist _item;
        _item = new Setlist();
        _item.setlistID = _cursor.getLong(_cursorIndexOfSetlistID);
        // Nullable column is checked explicitly so a NULL name stays null on the entity.
        if (_cursor.isNull(_cursorIndexOfSetlistName)) {
          _item.setlistName = null;
        } else {
          _item.setlistName = _cursor.getString(_cursorIndexOfSetlistName);
        }
        _item.orderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Released after the cursor is closed, returning the statement to Room's pool.
      _statement.release();
    }
  }

  @Override
  public Setlist loadById(long setlistID) {
    final String _sql = "SELECT * FROM Setlist WHERE setlistID = ?";
    // One bind argument, the setlist ID, at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, setlistID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSetlistID = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistID");
      final int _cursorIndexOfSetlistName = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistName");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final Setlist _result;
      // Only the first row is read; when no setlist has the ID the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new Setlist();
        _result.setlistID = _cursor.getLong(_cursorIndexOfSetlistID);
        if (_cursor.isNull(_cursorIndexOfSetlistName)) {
          _result.setlistName = null;
        } else {
          _result.setlistName = _cursor.getString(_cursorIndexOfSetlistName);
        }
        _result.orderBy = _cursor.getInt(_cursorIndexOfOrderBy);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SetlistItem> loadItems(long setlistID) {
    // Returns only the items of one setlist, sorted ascending by orderBy; an unknown setlistID
    // gives an empty list.
    final String _sql = "SELECT * FROM SetlistItem WHERE setlistID = ? ORDER BY orderBy";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, setlistID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSetlistItemID = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistItemID");
      final int _cursorIndexOfSetlistID = CursorUtil.getColumnIndexOrThrow(_cursor, "setlistID");
      final int _cursorIndexOfFileUri = CursorUtil.getColumnIndexOrThrow(_cursor, "fileUri");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfOrderBy = CursorUtil.getColumnIndexOrThrow(_cursor, "orderBy");
      final List<SetlistItem> _result = new ArrayList<SetlistItem>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final SetlistItem _item;
        _item = new SetlistItem();
        _item.setlistItemID = _cursor.getLong(_cursorIndexOfSetlistItemID);
        _item.setlistID = _cursor.getLong(_cursorIndexOfSetlistID);
        if (_cursor.isNull(_cursorIndexOfFileUri)) {
          _item.fileUri = null;
        } else {
          _item.fileUri = _cursor.getString(_cursorIndexOfFileUri);
        }
        if (_cursor.isNull(_cursorIndexOfDisplayName)) {
          _item.displayName = null;
        } else {
          _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        }
        _item.orderBy = _cursor.getInt(_cursorIndexOfOrderBy);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSetlistOrderBy() {
    // Gives the value one past the largest orderBy, e.g. rows with 0, 1 and 4 give 5; gaps are not
    // reused. An aggregate query yields one row even for an empty table, where MAX and so the sum
    // are NULL.
    final String _sql = "SELECT MAX(orderBy)+1 FROM Setlist";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column, the computed next order value.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getSetlistItemOrderBy(long setlistID) {
    // Same next-value rule, limited to one setlist: items of that setlist with orderBy 2 and 3
    // give 4, whatever other setlists hold.
    final String _sql = "SELECT MAX(orderBy)+1 FROM SetlistItem  WHERE setlistID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, setlistID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Empty because no type converters are needed; every field maps to a long, int or String column.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
