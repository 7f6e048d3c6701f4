/*
 * Drives the screen for one setlist. Before each test a setlist named Gig is inserted and its
 * generated id read back, and items are inserted for it with an explicit order. The activity is
 * started with the setlist's id and name as extras. The tests check the shown order, adding a
 * picked PDF, playing from one score to the next through score screens started for a result, drag
 * and swipe editing, and deleting the whole setlist as the main screen sees it.
 */
package ca.mivitor.sheetmusicreader;

import static ca.mivitor.sheetmusicreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import ca.mivitor.sheetmusicreader.database.SetlistDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;
import ca.mivitor.sheetmusicreader.database.entity.SetlistItem;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetlistActivityTest
{
	private final SetlistDatabase database = TestSupport.setlists();
	private final Setlist setlist = new Setlist();

	@Before
	public void storeSetlist()
	{
		setlist.setlistName = "Gig";
		database.setlistDao().insert(setlist);
		// The generated id is read back from the stored row, the only one in the table.
		setlist.setlistID = database.setlistDao().getAll().get(0).setlistID;
	}

	private void storeItem(String name, String fileUri, int orderBy)
	{
		SetlistItem item = new SetlistItem();
		item.setlistID = setlist.setlistID;
		item.displayName = name;
		item.fileUri = fileUri;
		item.orderBy = orderBy;
		database.setlistDao().insert(item);
	}

	private SetlistActivity start()
	{
		Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("setlistID", setlist.setlistID).putExtra("setlistName", "Gig");
		return Robolectric.buildActivity(SetlistActivity.class, intent).setup().get();
	}

	/**
	 * Names of the stored items in the order loadItems returns them, which the tests take as the
	 * setlist's order.
	 */
	private List<String> stored()
	{
		List<String> names = new ArrayList<>();
		for(SetlistItem item : database.setlistDao().loadItems(setlist.setlistID))
		{
			names.add(item.displayName);
		}
		return names;
	}

	@Test
	public void showsTheSetlistNameAndItsScoresInStoredOrder()
	{
		// Stored out of order; the screen shows them by orderBy.
		storeItem("second.pdf", "content://a/2", 1);
		storeItem("first.pdf", "content://a/1", 0);
		SetlistActivity activity = start();
		assertEquals("Gig", activity.getTitle().toString());
		assertEquals(List.of("first.pdf", "second.pdf"), TestSupport.rows(activity.mRecyclerView, 2));
	}

	@Test
	public void addsAPickedScoreLastWithItsDisplayName() throws Exception
	{
		storeItem("first.pdf", "content://a/1", 0);
		SetlistActivity activity = start();
		TestSupport.rows(activity.mRecyclerView, 1);
		activity.findViewById(R.id.addScore).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(0, pick.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());

		Uri added = TestSupport.pdf("added.pdf", 1);
		// The picked document is appended with orderBy 1, one past the existing item, and is named
		// by its file name.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(added));
		assertEquals(List.of("first.pdf", "added.pdf"), TestSupport.rows(activity.mRecyclerView, 2));
		SetlistItem item = database.setlistDao().loadItems(setlist.setlistID).get(1);
		assertEquals(added.toString(), item.fileUri);
		assertEquals(1, item.orderBy);
	}

	@Test
	public void playsThroughTheSetlistPastTheLastPageOfAScore() throws Exception
	{
		storeItem("one.pdf", TestSupport.pdf("one.pdf", 1).toString(), 0);
		storeItem("two.pdf", TestSupport.pdf("two.pdf", 1).toString(), 1);
		storeItem("three.pdf", TestSupport.pdf("three.pdf", 1).toString(), 2);
		SetlistActivity activity = start();
		TestSupport.rows(activity.mRecyclerView, 3);
		activity.mRecyclerView.getChildAt(1).performClick();
		Intent second = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Opening the middle item tells the score screen it has scores on both sides.
		assertEquals(1, second.getIntExtra("setlistPosition", -1));
		assertTrue(second.getBooleanExtra("scoreOnLeft", false));
		assertTrue(second.getBooleanExtra("scoreOnRight", false));

		// The score screen, started for a result, comes back when DPAD right passes its last page.
		ActivityController<ScoreActivity> controller = Robolectric.buildActivity(ScoreActivity.class, second);
		// The calling activity is set before setup so the score screen knows it was started for a
		// result.
		shadowOf(controller.get()).setCallingActivity(new ComponentName(activity, SetlistActivity.class));
		ScoreActivity score = controller.setup().get();
		// Each PDF has one page, so right from that page passes the end and finishes with a
		// result.
		score.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(score.isFinishing());
		shadowOf(activity).receiveResult(second, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());

		// Given that result, the setlist screen starts the next item, position 2, which has
		// nothing to its right.
		Intent third = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(storedUri(2), third.getStringExtra("pdfUri"));
		assertEquals(2, third.getIntExtra("setlistPosition", -1));
		assertFalse(third.getBooleanExtra("scoreOnRight", true));

		// Swiping right on its first page goes back to the previous score.
		controller = Robolectric.buildActivity(ScoreActivity.class, third);
		shadowOf(controller.get()).setCallingActivity(new ComponentName(activity, SetlistActivity.class));
		score = controller.setup().get();
		// A swipe to the right on the first page finishes the score, and the setlist then opens
		// the previous one, position 1.
		TestSupport.swipe(score.sheetPager, 30, 280);
		assertTrue(score.isFinishing());
		shadowOf(activity).receiveResult(third, shadowOf(score).getResultCode(), shadowOf(score).getResultIntent());
		assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().intent.getIntExtra("setlistPosition", -1));
	}

	private String storedUri(int position)
	{
		return database.setlistDao().loadItems(setlist.setlistID).get(position).fileUri;
	}

	@Test
	public void dragReordersAndSwipeRemovesScores()
	{
		storeItem("one.pdf", "content://a/1", 0);
		storeItem("two.pdf", "content://a/2", 1);
		storeItem("three.pdf", "content://a/3", 2);
		SetlistActivity activity = start();
		TestSupport.rows(activity.mRecyclerView, 3);
		float rowHeight = activity.mRecyclerView.getChildAt(0).getHeight();
		// Dragging row 0 down one and a half rows swaps it with two.pdf; the order is written in
		// the background, so the test waits for it.
		TestSupport.drag(activity.mRecyclerView, activity.touchHelper, 0, 0, rowHeight * 1.5f, false);
		waitFor(() -> stored().equals(List.of("two.pdf", "one.pdf", "three.pdf")));

		// A swipe across the full width on row 2 removes three.pdf from both the database and the
		// list.
		TestSupport.drag(activity.mRecyclerView, activity.touchHelper, 2, activity.mRecyclerView.getWidth(), 0, true);
		waitFor(() -> stored().equals(List.of("two.pdf", "one.pdf")));
		assertEquals(List.of("two.pdf", "one.pdf"), TestSupport.rows(activity.mRecyclerView, 2));
	}

	@Test
	public void deletingTheSetlistRemovesItAndItsScoresFromTheSetlistsScreen()
	{
		storeItem("one.pdf", "content://a/1", 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> main.mRecyclerView.getChildCount() == 1);
		// The setlist is opened from the main screen so the intent carries what that screen
		// passes.
		main.mRecyclerView.getChildAt(0).performClick();
		Intent opened = shadowOf(main).getNextStartedActivity();

		SetlistActivity activity = Robolectric.buildActivity(SetlistActivity.class, opened).setup().get();
		// Deleting removes the setlist and its items and finishes; once the main screen gets its
		// result it reloads and shows no rows.
		shadowOf(activity).clickMenuItem(R.id.deleteSetlist);
		waitFor(activity::isFinishing);
		assertTrue(database.setlistDao().getAll().isEmpty());
		assertTrue(database.setlistDao().loadItems(setlist.setlistID).isEmpty());

		shadowOf(main).receiveResult(opened, Activity.RESULT_CANCELED, null);
		waitFor(() -> main.mRecyclerView.getChildCount() == 0);
	}
}
