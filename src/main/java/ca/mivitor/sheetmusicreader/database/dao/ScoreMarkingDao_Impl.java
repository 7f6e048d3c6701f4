/*
 * Implements ScoreMarkingDao on an injected RoomDatabase using three adapters built once, for
 * insert, delete and update, with delete and update both keyed on markingID. Each write method
 * opens its own transaction, marks it successful only after the adapter call returns, and ends it
 * in finally, so a thrown error rolls the write back. loadAll is the only read. It walks a cursor
 * over the whole table, copies each column into a fresh ScoreMarking, and always closes the cursor
 * and releases the pooled statement.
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

import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreMarkingDao_Impl implements ScoreMarkingDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<ScoreMarking> __insertionAdapterOfScoreMarking;

  private final EntityDeletionOrUpdateAdapter<ScoreMarking> __deletionAdapterOfScoreMarking;

  private final EntityDeletionOrUpdateAdapter<ScoreMarking> __updateAdapterOfScoreMarking;

  public ScoreMarkingDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScoreMarking = new EntityInsertionAdapter<ScoreMarking>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) lets a markingID of 0 get a new id from SQLite. A marking with markingID 17
        // is stored under 17, and OR ABORT fails if 17 already exists.
        return "INSERT OR ABORT INTO `ScoreMarking` (`markingID`,`onPage`,`markingType`,`color`,`strokeWidth`,`textContent`,`pointsList`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ScoreMarking value) {
        stmt.bindLong(1, value.markingID);
        stmt.bindLong(2, value.onPage);
        if (value.markingType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.markingType);
        }
        // color is stored as an integer and strokeWidth as a double. loadAll reads them back with
        // getInt and getFloat.
        stmt.bindLong(4, value.color);
        stmt.bindDouble(5, value.strokeWidth);
        if (value.textContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textContent);
        }
        // pointsList is kept as one opaque string, and nothing in this class parses it.
        if (value.pointsList == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.pointsList);
        }
      }
    };
    this.__deletionAdapterOfScoreMarking = new EntityDeletionOrUpdateAdapter<ScoreMarking>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `ScoreMarking` WHERE `markingID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ScoreMarking value) {
        stmt.bindLong(1, value.markingID);
      }
    };
    this.__updateAdapterOfScoreMarking = new EntityDeletionOrUpdateAdapter<ScoreMarking>(__db) {
      @Override
      protected String createQuery() {
        // The SET clause also writes markingID, bound to the same value as the WHERE key, so the
        // key never changes. A marking whose id matches no row updates nothing and raises no
        // error.
        return "UPDATE OR ABORT `ScoreMarking` SET `markingID` = ?,`onPage` = ?,`markingType` = ?,`color` = ?,`strokeWidth` = ?,`textContent` = ?,`pointsList` = ? WHERE `markingID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, ScoreMarking value) {
        stmt.bindLong(1, value.markingID);
        stmt.bindLong(2, value.onPage);
        if (value.markingType == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.markingType);
        }
        stmt.bindLong(4, value.color);
        stmt.bindDouble(5, value.strokeWidth);
        if (value.textContent == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.textContent);
        }
        if (value.pointsList == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.pointsList);
        }
        // Slot 8 is the WHERE key, which selects the row being overwritten.
        stmt.bindLong(8, value.markingID);
      }
    };
  }

  @Override
  public long insert(final ScoreMarking marking) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id of the inserted row, which for a markingID of 0 is the one SQLite chose.
      // This method never writes it back into the passed object, so callers must keep the returned
      // value to update or delete the row later.
      long _result = __insertionAdapterOfScoreMarking.insertAndReturnId(marking);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll(final ScoreMarking... markings) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All given markings are deleted in this one transaction, and an empty varargs call deletes
      // nothing.
      __deletionAdapterOfScoreMarking.handleMultiple(markings);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final ScoreMarking marking) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Matched by markingID alone, so every other column of the stored row is replaced by the
      // object's values.
      __updateAdapterOfScoreMarking.handle(marking);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<ScoreMarking> loadAll() {
    final String _sql = "SELECT * FROM ScoreMarking";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMarkingID = CursorUtil.getColumnIndexOrThrow(_cursor, "markingID");
      final int _cursorIndexOfOnPage = CursorUtil.getColumnIndexOrThrow(_cursor, "onPage");
      final int _cursorIndexOfMarkingType = CursorUtil.getColumnIndexOrThrow(_cursor, "markingType");
      final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color");
      final int _cursorIndexOfStrokeWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "strokeWidth");
      final int _cursorIndexOfTextContent = CursorUtil.getColumnIndexOrThrow(_cursor, "textContent");
      final int _cursorIndexOfPointsList = CursorUtil.getColumnIndexOrThrow(_cursor, "pointsList");
      final List<ScoreMarking> _result = new ArrayList<ScoreMarking>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ScoreMarking _item;
        _item = new ScoreMarking();
        // markingID is read as long, while onPage and color are read as int to match the entity's
        // fields.
        _item.markingID = _cursor.getLong(_cursorIndexOfMarkingID);
        _item.onPage = _cursor.getInt(_cursorIndexOfOnPage);
        if (_cursor.isNull(_cursorIndexOfMarkingType)) {
          _item.markingType = null;
        } else {
          _item.markingType = _cursor.getString(_cursorIndexOfMarkingType);
        }
        _item.color = _cursor.getInt(_cursorIndexOfColor);
        _item.strokeWidth = _cursor.getFloat(_cursorIndexOfStrokeWidth);
        if (_cursor.isNull(_cursorIndexOfTextContent)) {
          _item.textContent = null;
        } else {
          _item.textContent = _cursor.getString(_cursorIndexOfTextContent);
        }
        if (_cursor.isNull(_cursorIndexOfPointsList)) {
          _item.pointsList = null;
        } else {
          _item.pointsList = _cursor.getString(_cursorIndexOfPointsList);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // All fields are plain SQLite types, so no converters are needed.
    return Collections.emptyList();
  }
}
