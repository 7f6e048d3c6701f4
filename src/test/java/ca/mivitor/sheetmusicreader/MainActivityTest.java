/*
 * Drives the setlist list screen under Robolectric against the setlist database that TestSupport
 * provides. Rows are inserted straight through the DAO before the activity starts, and the shown
 * names are read back with TestSupport.rows, which is given the expected row count. The tests
 * cover the stored order, creating a setlist through the name dialog, drag reordering that
 * persists, the PDF picker's results, and opening a setlist for a result, after which the list
 * reloads.
 */
package ca.mivitor.sheetmusicreader;

import static ca.mivitor.sheetmusicreader.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ca.mivitor.sheetmusicreader.database.SetlistDatabase;
import ca.mivitor.sheetmusicreader.database.entity.Setlist;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	private final SetlistDatabase database = TestSupport.setlists();

	/**
	 * Inserts a setlist with an explicit orderBy so tests can store rows out of display order.
	 */
	private void store(String name, int orderBy)
	{
		Setlist setlist = new Setlist();
		setlist.setlistName = name;
		setlist.orderBy = orderBy;
		database.setlistDao().insert(setlist);
	}

	private MainActivity start()
	{
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Opens the create dialog, types the name into its EditText and submits it either with the
	 * keyboard's Done action or with the positive button, so both paths get exercised.
	 */
	private static void nameSetlist(MainActivity activity, String name, boolean withDone)
	{
		activity.findViewById(R.id.createSetlistButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) shadowOf(dialog).getView();
		input.setText(name);
		if(withDone)
		{
			input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		}
		else
		{
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	@Test
	public void startsWithItsLayout()
	{
		MainActivity activity = start();
		assertNotNull(activity.findViewById(R.id.openFile));
		assertNotNull(activity.findViewById(R.id.createSetlistButton));
		assertNotNull(activity.findViewById(R.id.setlists));
	}

	@Test
	public void showsStoredSetlistsInStoredOrder()
	{
		// Inserted as 2, 0, 1; the list shows them sorted by orderBy, not by insertion.
		store("Encore", 2);
		store("Opening", 0);
		store("Middle", 1);
		assertEquals(List.of("Opening", "Middle", "Encore"), TestSupport.rows(start().mRecyclerView, 3));
	}

	@Test
	public void createsSetlistLastWithCreateOrDoneAndIgnoresEmptyName()
	{
		store("Opening", 0);
		MainActivity activity = start();
		// Waits for the one stored row first, so the new rows are counted on top of it.
		TestSupport.rows(activity.mRecyclerView, 1);
		nameSetlist(activity, "Second", false);
		assertEquals(List.of("Opening", "Second"), TestSupport.rows(activity.mRecyclerView, 2));
		nameSetlist(activity, "Third", true);
		assertEquals(List.of("Opening", "Second", "Third"), TestSupport.rows(activity.mRecyclerView, 3));
		// An empty name adds nothing; settle lets any background insert finish before the database
		// is counted, still at 3.
		nameSetlist(activity, "", false);
		TestSupport.settle();
		assertEquals(3, database.setlistDao().getAll().size());
	}

	@Test
	public void dragReordersSetlistsAndTheOrderSurvivesARestart()
	{
		store("A", 0);
		store("B", 1);
		store("C", 2);
		MainActivity activity = start();
		TestSupport.rows(activity.mRecyclerView, 3);
		// Dragging row 0 down by two and a half row heights carries A past both B and C, so the
		// order becomes B, C, A.
		float rowHeight = activity.mRecyclerView.getChildAt(0).getHeight();
		TestSupport.drag(activity.mRecyclerView, activity.touchHelper, 0, 0, rowHeight * 2.5f, false);
		// The new order is written in the background, so the test waits for it before starting a
		// fresh activity whose rows show it was stored.
		waitFor(() -> database.setlistDao().getAll().get(0).setlistName.equals("B"));
		assertEquals(List.of("B", "C", "A"), TestSupport.rows(start().mRecyclerView, 3));
	}

	@Test
	public void openFilePicksAPdfAndOpensItInTheScoreScreen()
	{
		MainActivity activity = start();
		activity.findViewById(R.id.openFile).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		// The picker is started for a result with request code 0 and asks for PDF documents.
		assertEquals(0, pick.requestCode);
		Intent picker = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
		assertEquals("application/pdf", picker.getType());

		// Cancelling starts nothing and shows no toast.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNull(ShadowToast.getTextOfLatestToast());

		// A result code that is neither OK nor cancelled shows the open-file error toast.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_FIRST_USER, null);
		assertEquals(activity.getString(R.string.open_file_error), ShadowToast.getTextOfLatestToast());

		Uri document = Uri.parse("content://documents/score.pdf");
		// An OK result with a document URI starts the score screen with that URI passed as the
		// pdfUri string.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(document));
		Intent score = shadowOf(activity).getNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
		assertEquals(document.toString(), score.getStringExtra("pdfUri"));
	}

	@Test
	public void tappingASetlistOpensItAndComingBackReloads() throws Exception
	{
		store("Gig", 0);
		MainActivity activity = start();
		TestSupport.rows(activity.mRecyclerView, 1);
		activity.mRecyclerView.getChildAt(0).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		// A setlist opens with request code 1 and carries its name and its database id as extras.
		assertEquals(1, opened.requestCode);
		Intent setlist = opened.intent;
		assertEquals(SetlistActivity.class.getName(), setlist.getComponent().getClassName());
		assertEquals("Gig", setlist.getStringExtra("setlistName"));
		assertEquals(database.setlistDao().getAll().get(0).setlistID, setlist.getLongExtra("setlistID", -1));

		// Stored after the setlist screen opened, so only the reload on return can show it.
		store("Later", 1);
		shadowOf(activity).receiveResult(setlist, Activity.RESULT_CANCELED, null);
		// The reload queries in the background meanwhile; the rows change on the UI thread only.
		Thread.sleep(500);
		// Still one item, because the main looper has not run yet and the reloaded rows are not
		// applied.
		assertEquals(1, activity.mAdapter.getItemCount());
		assertEquals(List.of("Gig", "Later"), TestSupport.rows(activity.mRecyclerView, 2));
	}
}
