/*
 * Room DAO for setlists and their items: create, read, update and delete on both tables, items
 * loaded per setlist in ascending orderBy, and two queries that give the next free orderBy value.
 */
package ca.mivitor.sheetmusicreader.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.List;

@Dao
public interface SetlistDao {
    // Setlist
    @Query("SELECT * FROM setlist")
    List<Setlist> getAll();

    @Query("SELECT * FROM setlist WHERE setlistID = :setlistID")
    Setlist loadById(long setlistID);

    /**
     * Next position after the highest existing one, so orders 0, 1 and 2 give 3. With no rows MAX
     * is NULL, so the sum is NULL too.
     */
    @Query("SELECT MAX(orderBy)+1 FROM setlist")
    int getSetlistOrderBy();

    @Insert
    void insert(Setlist setlist);

    @Update
    void update(Setlist setlist);

    @Delete
    void delete(Setlist setlist);

    // SetlistItem
    @Query("SELECT * FROM setlistitem WHERE setlistID = :setlistID ORDER BY orderBy ASC")
    List<SetlistItem> loadItems(long setlistID);

    /**
     * Counts only items of the given setlist. For example, if setlist 5 holds items ordered 0 and
     * 1, this returns 2 no matter what other setlists contain.
     */
    @Query("SELECT MAX(orderBy)+1 FROM setlistItem WHERE setlistID = :setlistID")
    int getSetlistItemOrderBy(long setlistID);

    @Insert
    void insert(SetlistItem item);

    @Update
    void update(SetlistItem item);

    @Delete
    void delete(SetlistItem item);
}
