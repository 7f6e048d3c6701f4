/*
 * Declares the Room database at schema version 1, with the Setlist and SetlistItem tables, and
 * exposes the one DAO used to reach both tables.
 */
package ca.mivitor.sheetmusicreader.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ca.mivitor.sheetmusicreader.database.dao.SetlistDao;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

@Database(entities = {Setlist.class, SetlistItem.class}, version = 1)
public abstract class SetlistDatabase extends RoomDatabase {
    public abstract SetlistDao setlistDao();
}
