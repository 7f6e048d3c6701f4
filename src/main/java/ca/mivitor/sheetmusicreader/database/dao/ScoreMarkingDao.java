/*
 * Room DAO for ScoreMarking rows: load them all, insert one and get its new row id, delete several
 * at once, or overwrite one matched by markingID.
 */
package ca.mivitor.sheetmusicreader.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

import java.util.List;

@Dao
public interface ScoreMarkingDao {
    @Query("SELECT * FROM ScoreMarking")
    List<ScoreMarking> loadAll();

    @Insert
    long insert(ScoreMarking marking);

    @Delete
    void deleteAll(ScoreMarking... markings);

    @Update
    void update(ScoreMarking marking);
}
