/*
 * Room implementation of ScoreDao over an injected RoomDatabase. Writes go through two adapters
 * built once in the constructor, one for inserts and one that deletes by scoreID, and each write
 * runs in its own transaction. Reads take a pooled RoomSQLiteQuery, copy each cursor row into a
 * Score column by column, and close the cursor and release the statement in finally. The three
 * reads share that row mapping and differ only in their filter and in returning a list or a single
 * object.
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

import ca.mivitor.sheetmusicreader.database.entity.Score;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScoreDao_Impl implements ScoreDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Score> __insertionAdapterOfScore;

  private final EntityDeletionOrUpdateAdapter<Score> __deletionAdapterOfScore;

  public ScoreDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfScore = new EntityInsertionAdapter<Score>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns a scoreID of 0 into NULL so SQLite assigns a new id. For example, a
        // fresh Score with scoreID 0 gets the next id, while a Score with scoreID 7 is stored
        // under 7, and OR ABORT fails if 7 already exists.
        return "INSERT OR ABORT INTO `Score` (`scoreID`,`fileHash`,`databaseName`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Score value) {
        stmt.bindLong(1, value.scoreID);
        // Null strings are bound with bindNull because Android's bindString rejects null.
        if (value.fileHash == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileHash);
        }
        if (value.databaseName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.databaseName);
        }
      }
    };
    this.__deletionAdapterOfScore = new EntityDeletionOrUpdateAdapter<Score>(__db) {
      @Override
      protected String createQuery() {
        // Only the primary key is matched, so the other fields of the passed Score are ignored,
        // and an id that matches no row deletes nothing.
        return "DELETE FROM `Score` WHERE `scoreID` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement stmt, Score value) {
        stmt.bindLong(1, value.scoreID);
      }
    };
  }

  @Override
  public void insertAll(final Score... score) {
    // Guards against calling this blocking method from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole varargs batch shares one transaction. If any insert throws, for example on a
      // duplicate id, setTransactionSuccessful is skipped and every row in the batch rolls back.
      __insertionAdapterOfScore.insert(score);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final Score score) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfScore.handle(score);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Score> getAll() {
    final String _sql = "SELECT * FROM Score";
    // The second argument is the number of bind slots. The pooled statement must be released,
    // which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up once by name and throw if a column is missing, so a schema
      // change fails loudly instead of reading the wrong column.
      final int _cursorIndexOfScoreID = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreID");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
      final int _cursorIndexOfDatabaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "databaseName");
      // An empty table gives an empty list, never null.
      final List<Score> _result = new ArrayList<Score>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Score _item;
        _item = new Score();
        _item.scoreID = _cursor.getLong(_cursorIndexOfScoreID);
        // Nullable TEXT columns are checked with isNull so that SQL NULL stays Java null.
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _item.fileHash = null;
        } else {
          _item.fileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        if (_cursor.isNull(_cursorIndexOfDatabaseName)) {
          _item.databaseName = null;
        } else {
          _item.databaseName = _cursor.getString(_cursorIndexOfDatabaseName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Score> loadById(final int scoreID) {
    final String _sql = "SELECT * FROM Score WHERE scoreID = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The int id is widened to long for binding.
    _statement.bindLong(_argIndex, scoreID);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScoreID = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreID");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
      final int _cursorIndexOfDatabaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "databaseName");
      final List<Score> _result = new ArrayList<Score>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Score _item;
        _item = new Score();
        _item.scoreID = _cursor.getLong(_cursorIndexOfScoreID);
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _item.fileHash = null;
        } else {
          _item.fileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        if (_cursor.isNull(_cursorIndexOfDatabaseName)) {
          _item.databaseName = null;
        } else {
          _item.databaseName = _cursor.getString(_cursorIndexOfDatabaseName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Score findByHash(final String hash) {
    final String _sql = "SELECT * FROM Score WHERE fileHash = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null hash binds NULL. Since fileHash = NULL is never true in SQL, a null hash always finds
    // nothing.
    if (hash == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, hash);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfScoreID = CursorUtil.getColumnIndexOrThrow(_cursor, "scoreID");
      final int _cursorIndexOfFileHash = CursorUtil.getColumnIndexOrThrow(_cursor, "fileHash");
      final int _cursorIndexOfDatabaseName = CursorUtil.getColumnIndexOrThrow(_cursor, "databaseName");
      final Score _result;
      // Only the first row is read. If several scores share a hash, no ORDER BY decides which one
      // comes back.
      if (_cursor.moveToFirst()) {
        _result = new Score();
        _result.scoreID = _cursor.getLong(_cursorIndexOfScoreID);
        if (_cursor.isNull(_cursorIndexOfFileHash)) {
          _result.fileHash = null;
        } else {
          _result.fileHash = _cursor.getString(_cursorIndexOfFileHash);
        }
        if (_cursor.isNull(_cursorIndexOfDatabaseName)) {
          _result.databaseName = null;
        } else {
          _result.databaseName = _cursor.getString(_cursorIndexOfDatabaseName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public static List<Class<?>> getRequiredConverters() {
    // Every Score field maps directly to an SQLite type, so no converters are needed.
    return Collections.emptyList();
  }
}
