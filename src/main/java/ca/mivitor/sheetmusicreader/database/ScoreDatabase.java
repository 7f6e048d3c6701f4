package ca.mivitor.sheetmusicreader.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ca.mivitor.sheetmusicreader.database.dao.ScoreDao;
import ca.mivitor.sheetmusicreader.database.entity.Score;

/**
 * One row per score file, found by its content hash, naming the database that holds its markings.
 */
@Database(entities = {Score.class}, version = 1)
public abstract class ScoreDatabase extends RoomDatabase {
    public abstract ScoreDao scoreDao();
}
