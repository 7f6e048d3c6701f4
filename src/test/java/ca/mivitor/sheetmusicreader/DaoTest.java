/*
 * Checks the three Room DAOs against databases built under the names the app uses, with
 * main-thread queries allowed so each test can call a DAO directly and assert on what it returns.
 * Scores are stored and looked up by file hash and by id. Markings go through flattenPoints before
 * each write so their points reach the stored row. The setlist DAO's next-order queries are
 * checked both before and after rows exist.
 */
package ca.mivitor.sheetmusicreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.PointF;

import androidx.room.Room;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ca.mivitor.sheetmusicreader.database.MarkingDatabase;
import ca.mivitor.sheetmusicreader.database.ScoreDatabase;
import ca.mivitor.sheetmusicreader.database.SetlistDatabase;
import ca.mivitor.sheetmusicreader.database.dao.ScoreDao;
import ca.mivitor.sheetmusicreader.database.dao.ScoreMarkingDao;
import ca.mivitor.sheetmusicreader.database.dao.SetlistDao;
import ca.mivitor.sheetmusicreader.database.entity.Score;
import ca.mivitor.sheetmusicreader.database.entity.ScoreMarking;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.List;

/** The DAOs on the databases as the app builds them (tests may query on the main thread). */
@RunWith(RobolectricTestRunner.class)
public class DaoTest
{
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void scoreDaoStoresFindsByHashAndDeletes()
	{
		ScoreDao dao = Room.databaseBuilder(context, ScoreDatabase.class, "scores").allowMainThreadQueries().build().scoreDao();
		Score first = new Score();
		first.fileHash = "aa";
		first.databaseName = "markings-a";
		Score second = new Score();
		second.fileHash = "bb";
		dao.insertAll(first, second);

		Score found = dao.findByHash("aa");
		assertEquals("markings-a", found.databaseName);
		// findByHash gives null for a hash that was never stored.
		assertNull(dao.findByHash("cc"));
		assertEquals(2, dao.getAll().size());
		// loadById takes an int, so the long scoreID is narrowed, and it returns a list rather
		// than a single row.
		assertEquals("aa", dao.loadById((int) found.scoreID).get(0).fileHash);

		dao.delete(found);
		// After delete, loadById gives an empty list, not null, unlike findByHash for a missing
		// hash.
		assertTrue(dao.loadById((int) found.scoreID).isEmpty());
		assertEquals(1, dao.getAll().size());
	}

	@Test
	public void markingDaoKeepsPointsAndUpdatesAndDeletes()
	{
		ScoreMarkingDao dao = Room.databaseBuilder(context, MarkingDatabase.class, "a-score").allowMainThreadQueries().build().markingDao();
		ScoreMarking marking = new ScoreMarking();
		marking.markingType = "Path";
		marking.onPage = 3;
		marking.color = 0x800000FF;
		marking.strokeWidth = 2.5f;
		marking.addPoint(new PointF(0.25f, 0.5f));
		marking.addPoint(new PointF(0.75f, 0.125f));
		// flattenPoints turns the two points added above into their stored form before the insert.
		marking.flattenPoints();
		marking.markingID = dao.insert(marking);

		ScoreMarking loaded = dao.loadAll().get(0);
		assertEquals(List.of(new PointF(0.25f, 0.5f), new PointF(0.75f, 0.125f)), loaded.getPoints());
		assertEquals(3, loaded.onPage);
		assertEquals(0x800000FF, loaded.color);
		assertEquals(2.5f, loaded.strokeWidth, 0);

		// Adding to the list that getPoints returns changes the marking in memory only; the row
		// changes once flattenPoints and update have run, taking it from 2 points to 3.
		loaded.getPoints().add(new PointF(1, 1));
		loaded.flattenPoints();
		dao.update(loaded);
		assertEquals(3, dao.loadAll().get(0).getPoints().size());

		dao.deleteAll(loaded);
		assertTrue(dao.loadAll().isEmpty());
	}

	@Test
	public void setlistDaoGivesTheNextOrderPerSetlist()
	{
		SetlistDao dao = Room.databaseBuilder(context, SetlistDatabase.class, "setlists").allowMainThreadQueries().build().setlistDao();
		// With no setlists the next order is 0; after one stored with orderBy 4 it is 5, one past
		// the stored value.
		assertEquals(0, dao.getSetlistOrderBy());
		Setlist setlist = new Setlist();
		setlist.orderBy = 4;
		dao.insert(setlist);
		assertEquals(5, dao.getSetlistOrderBy());
		long id = dao.getAll().get(0).setlistID;
		// id + 1 has no row, so loadById gives null for it.
		assertNull(dao.loadById(id + 1));

		SetlistItem item = new SetlistItem();
		item.setlistID = id;
		item.orderBy = 2;
		dao.insert(item);
		// Item order is counted per setlist: an item with orderBy 2 gives 3 for its own setlist
		// and 0 for id + 1, which has no items.
		assertEquals(3, dao.getSetlistItemOrderBy(id));
		assertEquals(0, dao.getSetlistItemOrderBy(id + 1));
	}
}
