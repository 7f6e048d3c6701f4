package ca.mivitor.sheetmusicreader.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import ca.mivitor.sheetmusicreader.database.dao.ScoreMarkingDao;
import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;

/**
 * The markings of one score; each score has its own database, named in its Score row.
 */
@Database(entities = {ScoreMarking.class}, version = 1)
public abstract class MarkingDatabase extends RoomDatabase {
    public abstract ScoreMarkingDao markingDao();
}
