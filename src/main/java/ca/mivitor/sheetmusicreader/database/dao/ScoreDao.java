/*
 * Room DAO for the Score table: list all rows, fetch by scoreID, insert in batches, delete by
 * primary key, and find one score by its fileHash.
 */
package ca.mivitor.sheetmusicreader.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import ca.mivitor.sheetmusicreader.database.entity.Score;

import java.util.List;

@Dao
public interface ScoreDao {

    @Query("SELECT * FROM Score")
    List<Score> getAll();

    /**
     * Returns a list even though scoreID is the key used for deletion, so expect zero or one
     * element.
     */
    @Query("SELECT * FROM Score WHERE scoreID = :scoreID")
    List<Score> loadById(int scoreID);

    @Insert
    void insertAll(Score... score);

    @Delete
    void delete(Score score);

    /**
     * At most one row is returned, and null when nothing matches.
     */
    @Query("SELECT * FROM Score WHERE fileHash = :hash LIMIT 1")
    Score findByHash(String hash);
}
